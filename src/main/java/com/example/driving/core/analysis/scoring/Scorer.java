/*
 * Scores a track, with its intervals, into a map from timestamp to band.
 */
package com.example.driving.core.analysis.scoring;

import com.a.a.a.track.TimeInterval;
import com.a.a.a.track.Track2;
import java.util.List;
import java.util.Map;

public interface Scorer {

    Map<Long,Double> score(Track2 track, List<TimeInterval> intervals);

}
