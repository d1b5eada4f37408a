/*
 * Runs one HTTP request with OkHttp on a shared background queue and reports every outcome to
 * native callbacks on the main operation queue. Native code supplies the request fields through
 * makeRequestFromObjC, and execute starts the work. With progress tracking on, a network
 * interceptor reports the response length. It then wraps the body so that each chunk read is
 * copied and posted as a data callback. A finish callback follows with the complete body. Failures
 * post an error callback instead. HTTP failures use the status code, IOException uses code 100 and
 * other exceptions use code 101.
 */
package objc.HWTask.jni;

import android.util.Log;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import objc.HWCore.jni.AndroidMainOperationQueue;
import objc.HWCore.jni.AndroidThreadOperationQueue;
import objc.HWCore.jni.HWLog;
import objc.jnisupport.jni.JNIObject;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

public class AndroidURLTask extends JNIObject{

    /**
     * A single static queue is shared by all tasks, so every request is executed on it.
     */
    private static final AndroidThreadOperationQueue threadQueue = new AndroidThreadOperationQueue(0);

    // Wraps a response body and passes each chunk read from it to native code.
    private class ProgressResponseBody extends ResponseBody {

        private final ResponseBody delegate;
        /**
         * Created on the first call to source and reused afterwards, so the body is wrapped only
         * once.
         */
        private BufferedSource bufferedSource;

        ProgressResponseBody(final ResponseBody delegate) {
            this.delegate = delegate;
            contentLength = delegate.contentLength();
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() {
            return delegate.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(wrapSource(delegate.source()));
            }
            return bufferedSource;
        }

        private Source wrapSource(Source source) {
            return new ForwardingSource(source) {
                @Override
                public long read(final Buffer sink, final long byteCount) throws IOException {
                    // super.read returns -1 at end of stream; only positive counts produce a data
                    // callback.
                    long bytesReadTmp = super.read(sink, byteCount);
                    if (bytesReadTmp > 0) {
                        long bytesReadAtomic = bytesReadTmp != -1 ? bytesReadTmp : 0;
                        bytesRead += bytesReadAtomic;
                        // The newly read bytes are the last bytesReadTmp bytes of the sink.
                        byte[] data = sink.clone().readByteArray();
                        // For example, if the sink held 100 bytes before this read and 30 were
                        // added, data has length 130 and the copy covers indices 100 to 130. The
                        // copy is taken now because the sink can be consumed before the posted
                        // task runs.
                        byte[] copyData = Arrays.copyOfRange(data, data.length - (int)bytesReadTmp, data.length);
                        // Posting keeps the native data callback on the main queue, away from the
                        // worker thread that reads the body.
                        AndroidMainOperationQueue.getInstance().enqueue(() -> {
                            Log.d("Network", "call receive data with data size " + copyData.length);
                            AndroidURLTask.this.callReceiveData(copyData);
                        });
                    }
                    return bytesReadTmp;
                }
            };
        }

        private long bytesRead = 0;
        private long contentLength = 0;
    }

    private String url;
    private String method;
    private String body;
    private String mediaType;
    private long timeoutMillis;
    private boolean trackProgress = false;

    /**
     * Built lazily on the first execute and then reused, so timeouts and progress settings are
     * fixed by the values present at that first call.
     */
    private OkHttpClient httpClient = null;
    private Request request = null;

    public AndroidURLTask(long nativePtr, String url, String method, String body, String mediaType, long timeoutMillis, boolean trackProgress) {
        super(nativePtr);

        this.url = url;
        this.method = method;
        this.body = body;
        this.mediaType = mediaType;
        this.timeoutMillis = timeoutMillis;
        this.trackProgress = trackProgress;
    }

    private class CustomInterceptor implements Interceptor {

        private boolean reportProgress;

        public CustomInterceptor(boolean reportProgress) {
            this.reportProgress = reportProgress;
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            // Sets the User-Agent header on every request before it proceeds.
            Response originalResponse = chain.proceed(chain.request().newBuilder().header("User-Agent", "AndroidURLTask").build());
            if (reportProgress) {
                // OkHttp reports -1 here when the length is unknown, and that value is forwarded
                // as is.
                final long length = originalResponse.body().contentLength();
                AndroidMainOperationQueue.getInstance().enqueue(() -> {
                    Log.d("Network", "call receive response with length " + length);
                    AndroidURLTask.this.callReceiveResponse(length);
                });
                // The response length is enqueued before the body is replaced, so it is posted
                // ahead of any chunk callback from ProgressResponseBody.
                return originalResponse.newBuilder().body(new ProgressResponseBody(originalResponse.body()))
                        .build();
            }
            else {
                return originalResponse;
            }
        }
    }

    private native void callReceiveResponse(long dataLength);
    private native void callReceiveData(byte[] data);
    private native void callFinishLoading(long dataLength, byte[] data);
    private native void callReceiveError(int code, String description);

    private void buildRequest() {
        // Only the exact string "POST" sends a body. Any other method builds a default GET
        // request. A null method throws inside the try block of execute and is reported with code
        // 101.
        if (method.equals("POST")) {
            RequestBody requestBody = RequestBody.create(MediaType.parse(mediaType), body);
            request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
        }
        else {
            request = new Request.Builder()
                    .url(url)
                    .build();
        }
    }

    private void executeFromObjC() {
        execute();
    }

    /**
     * Returns at once; the request runs on threadQueue, and each callback is posted to the main
     * queue.
     */
    public void execute() {
        threadQueue.execute(() -> {
            try {
                // The request is rebuilt on every call from the current fields.
                buildRequest();
                if (httpClient == null) {
                    httpClient = new OkHttpClient.Builder()
                            .connectTimeout(10L, TimeUnit.SECONDS)
                            .readTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                            .writeTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                            .addNetworkInterceptor(new CustomInterceptor(trackProgress))
                            .build();
                }

                // A blocking call, allowed here because it runs on the background queue.
                Response response = httpClient.newCall(request).execute();
                if (!response.isSuccessful()) {
                    final int code = response.code();
                    final String message = response.message();
                    // The response is closed before returning, because its body is never read on
                    // this path.
                    response.close();
                    AndroidMainOperationQueue.getInstance().enqueue(() -> {
                        callReceiveError(code, message);
                    });
                    return;
                }
                // With progress tracking on, this read drives ProgressResponseBody, so every chunk
                // callback is enqueued before the finish callback below.
                byte[] data = response.body().bytes();

                String text = new String(data);
                Log.e("", "Receive from " + url + " " + data.length + " bytes, how string: " + text);

                AndroidMainOperationQueue.getInstance().enqueue(() -> {
                    callFinishLoading(data.length, data);
                });
            } catch (IOException e) {
                AndroidMainOperationQueue.getInstance().enqueue(() -> {
                    callReceiveError(100, e.getLocalizedMessage());
                });
            } catch (Exception e) {
                HWLog.logException(e);
                AndroidMainOperationQueue.getInstance().enqueue(() -> {
                    callReceiveError(101, e.getLocalizedMessage());
                });
            }
        });
    }

    /**
     * Converts the timeout from seconds to milliseconds and truncates it. For example, 2.5 seconds
     * becomes 2500, and 0.0004 seconds becomes 0.
     */
    private static AndroidURLTask makeRequestFromObjC(long nativePtr, String url, String method, String body,
                                                      String mediaType, double wallTimeoutSec, boolean reportProgress) {
        return new AndroidURLTask(nativePtr, url, method, body, mediaType, (long)(wallTimeoutSec * 1000), reportProgress);
    }
}
