package com.briroto.android.request;

// echo call
class EchoRequest extends Request2
{
    private String data;
    private ResponseHolder responseHolder;

    @Override
    public boolean isOk()
    {
        // Compares the response status to "ok".
        return this.responseHolder.result.equals("ok");
    }

    @Override
    public int getType()
    {
        return 2;
    }

    @Override
    public boolean appendUrl(StringBuilder url)
    {
        url.append("users/self/echo?data=");
        // The data is appended as given, with no escaping.
        url.append(this.data);
        return true;
    }

    @Override
    public void reset() {
        // Keeps response and responseHolder pointing at the same new holder so the status check
        // reads the current response.
        this.responseHolder = new ResponseHolder();
        this.response = this.responseHolder;
    }

    public EchoRequest(BrirotoSession session, String data) {
        this.data = data;
        this.responseHolder = new ResponseHolder();
        this.response = this.responseHolder;
    }
}
