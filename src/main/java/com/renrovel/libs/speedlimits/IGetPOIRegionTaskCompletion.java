/*
 * Callback that receives a list of Region objects and an Error.
 */
package com.renrovel.libs.speedlimits;

import java.util.List;

public interface IGetPOIRegionTaskCompletion {
	void onResult(List<Region> regions, Error error); 
}
