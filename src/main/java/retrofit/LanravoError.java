package retrofit;

import com.lanravo.model.Error;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

import retrofit.client.Response;
import retrofit.mime.TypedInput;

/**
 * The SDK's own error type for failed API calls. It lives in package {@code retrofit} so that it
 * can extend {@link RetrofitError} through its package-private constructor, which keeps the
 * kind, url, response, success type and cause of the original error. {@link #getError()} reads
 * the server's error body ({"name": ..., "message": ...}) when there is one.
 */
public class LanravoError extends RetrofitError {

    /**
     * The wrapped error. RetrofitError keeps its converter private, so body conversion is handed
     * back to the original.
     */
    private final RetrofitError mOriginal;
    private Error mError;
    private boolean mErrorRead;

    private LanravoError(RetrofitError original) {
        super(original.getMessage(), original.getUrl(), original.getResponse(), null,
                original.getSuccessType(), original.getKind(), original.getCause());
        mOriginal = original;
    }

    /**
     * Wraps a Retrofit error; an error that already is a LanravoError is returned as is.
     */
    public static LanravoError from(RetrofitError error) {
        if (error instanceof LanravoError) {
            return (LanravoError) error;
        }
        return new LanravoError(error);
    }

    /**
     * The error the server sent in the response body, or null when there is no response or the
     * body is not an error object. The body is read once and the result kept.
     */
    public synchronized Error getError() {
        if (!mErrorRead) {
            mErrorRead = true;
            mError = readError(getResponse());
        }
        return mError;
    }

    @Override
    public Object getBody() {
        return mOriginal.getBody();
    }

    @Override
    public Object getBodyAs(Type type) {
        return mOriginal.getBodyAs(type);
    }

    private static Error readError(Response response) {
        if (response == null || response.getBody() == null) {
            return null;
        }
        TypedInput body = response.getBody();
        try (InputStream in = body.in()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return Error.fromJson(out.toString("UTF-8"));
        } catch (IOException e) {
            return null;
        }
    }
}
