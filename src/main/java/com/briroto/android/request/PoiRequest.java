/*
 * Base class for the POI requests. It keeps the reply in a ResponseHolder and passes the outcome
 * to a PoiRequestListener. handleResponse treats a result of "ok" as success and calls
 * onResultFull with the response body and meta. Otherwise it reads the meta and calls onError with
 * the error code. With no listener it only returns the flag. The subclasses use the no-argument
 * constructor and assign _listener directly.
 */
package com.briroto.android.request;

import com.briroto.android.core.Identity;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;

abstract class PoiRequest extends BaseRequest
{
    public PoiRequest()
    {
        request = new ResponseHolder(true, true);
        // request and response point at the same holder object.
        response = request;
    }

    public PoiRequest(PoiRequestListener listener)
    {
        request = new ResponseHolder(true, true);
        response = request;
        _listener = listener;
    }

    @Override
    public boolean handleResponse()
    {
        boolean success;
        if (request.result.equals("ok"))
        {
            if (null != _listener)
            {
                Node result = request.getResponse();
                Node details = request.readMeta();
                // onResult is not called here; each listener in PoiManager forwards onResult to
                // onResultFull itself.
                _listener.onResultFull(StringUtil.wrap(this), result, details);
            }
            success = true;
        }
        else
        {
            if (null != _listener)
            {
                // The meta is read on failure as well, but the value is discarded.
                request.readMeta();
                _listener.onError(StringUtil.wrap(this), StringUtil.wrap(request.error));
            }
            success = false;
        }
        return success;
    }

    @Override
    public void reset()
    {
        // Both references get a fresh holder, so a reused request does not see the previous reply.
        request = new ResponseHolder(true, true);
        response = request;
    }

    public ResponseHolder request;
    public PoiRequestListener _listener;

    public interface PoiRequestListener extends Identity
    {
        void onResult(PoiRequest request, Node poiList);
        void onResultFull(PoiRequest request, Node poiList, Node details);

        void onError(PoiRequest request, String errorCode);
    }

}
