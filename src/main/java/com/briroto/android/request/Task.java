package com.briroto.android.request;

/**
 * HTTP task with the hooks its subclasses answer: the response once the job is delivered and an
 * error once no retry follows; fail() ends it.
 */
abstract class Task extends HttpJob
{
    @Override
    public void onComplete()
    {
        super.onComplete();

        onResponse();
    }

    /**
     * Called on delivery, after the retry bookkeeping, with the outcome in isSucceeded().
     */
    public void onResponse()
    {
        // Override if special handling is required.
    }

    @Override
    public void onFailure()
    {
        super.onFailure();

        onError();
    }

    public void onError()
    {
        // Override if special handling is required.
    }

    /**
     * Ends the task as failed.
     */
    public void fail()
    {
        succeeded = false;
        finish();
    }
}
