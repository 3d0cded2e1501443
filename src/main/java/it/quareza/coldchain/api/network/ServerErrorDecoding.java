/*
 * Turns a failed RequestResult into a ServerError with a user-facing message, and that ServerError
 * into a single display string. decodeError first maps the result's CommonErrorCodes value to text
 * through protected hooks. Then, for errors where an HTTP status other than 0, 401 or 403 arrived,
 * it replaces that mapping with what the response body says. When the body is not a decodable
 * ServerError, it falls back to plain-text or raw-body handling. Every text hook returns null
 * here, so messages stay null unless a subclass overrides them.
 */
package it.quareza.coldchain.api.network;

import android.util.Log;

import it.quareza.coldchain.api.AsyncStatus;
import it.quareza.coldchain.api.RequestResult;
import it.quareza.coldchain.di.SL;
import it.quareza.util.JacksonAdapter;

@SL.Bindable
public class ServerErrorDecoding {

    public ServerError decodeError(RequestResult<?> res) {
        ServerError err = new ServerError();

        // A null result yields ERR00 with the client-error text and no status, and returns before
        // any logging.
        if (res == null) {
            err.code = CommonErrorCodes.ERR00_UNEXPECTED_ERROR;
            err.message = getClientError();

            return err;
        }

        err.code = res.code;
        err.message = res.message;

        if (res.httpClient != null) {
            // Status stays 0 when there is no client, which the body-parsing check below treats as
            // no HTTP response.
            err.status = res.httpClient.code();
        }

        // Only ERROR results get a mapped message; for any other status, the result's own code and
        // message are kept.
        if (res.status == AsyncStatus.ERROR) {
            if (res.code == null) {
                err.message = getConnectionError();
            } else {
                switch (res.code) {
                    case CommonErrorCodes.NET00_NETWORK_ERROR:
                        err.message = getConnectionError();
                        break;
                    case CommonErrorCodes.NET01_NETWORK_TIMEOUT:
                        err.message = getConnectionTimeoutError();
                        break;
                    case CommonErrorCodes.NET03_AUTHENTICATION_ERROR:
                        err.message = getAuthenticationError();
                        break;
                    case CommonErrorCodes.NET04_CONNECTION_ERROR:
                        err.message = getConnectionError();
                        break;
                    case CommonErrorCodes.NET05_DNS_ERROR:
                        err.message = getDnsError();
                        break;
                    case CommonErrorCodes.NET06_PROXY_ERROR:
                        err.message = getProxyError();
                        break;
                    case CommonErrorCodes.NET07_INSUFFICIENT_PRIV_ERROR:
                        err.message = getInsufficientPrivilegeError();
                        break;
                    case CommonErrorCodes.NET08_DISCONNECTED:
                        err.message = getDisconnectedError();
                        break;
                    case CommonErrorCodes.NET09_WRONG_SSID:
                        err.message = getWrongSsidError();
                        break;
                    case CommonErrorCodes.CLI02_INVALID_CLIENT_SETTINGS:
                        err.message = getInvalidClientSettingsError();
                        break;
                    case CommonErrorCodes.ERR00_UNEXPECTED_ERROR:
                        err.message = getUnexpectedError();
                        break;
                    case CommonErrorCodes.CLI00_PARSE_ERROR:
                    case CommonErrorCodes.CLI01_REQUEST_ERROR:
                        err.message = getClientError();
                        break;
                    case CommonErrorCodes.ERR01_UNKNOWN_SERVER_ERROR:
                        err.message = getServerError();
                        break;
                    // Unlisted codes ask getErrorForCode and fall back to the connection-error
                    // text when that yields null.
                    default:
                        err.message = getErrorForCode(res.code);

                        if (err.message == null)
                            err.message = getConnectionError();
                        break;
                }
            }
        }

        // 401 and 403 are excluded so the authentication text chosen by the switch is kept instead
        // of being replaced by whatever the body says.
        if (res.status == AsyncStatus.ERROR &&
                res.httpClient != null
                && res.httpClient.code() != 0 // this condition happens when we're not connected to network or the network is not reachable
                && res.httpClient.code() != 401 && res.httpClient.code() != 403) {
            try {
                // first attempt with expected message as JSON
                err = new JacksonAdapter().deserialize(res.httpClient.rawContent(), ServerError.class);
                // A body without a status keeps the response's HTTP status.
                if (err.status == 0) err.status = res.httpClient.code();

                if (err.code == null && err.message == null && err.entityJson == null) {
                    err.message = getServerError();
                }

                // A body with a code but no message gets the generic HTTP text for its status,
                // e.g. status 409 passes "409" to getHttpError.
                if (err.code != null && err.message == null && err.status != 0) {
                    err.message = getHttpError(Integer.toString(err.status));
                }
            } catch (Exception ex) {
                // err here is still the object from the mapping above, because deserialize threw
                // before assigning it. A non-empty body counts as an HTTP error page when it has a
                // Content-Type with no text/plain entry, or when it is at least 32 characters
                // long. Since && binds tighter than ||, either condition is enough.
                if (res.httpClient.rawContent() != null && !res.httpClient.rawContent().isEmpty()) {
                    if (res.httpClient.responseHeaders().get("Content-Type") != null
                            && res.httpClient.responseHeaders().get("Content-Type").stream().noneMatch(type -> type.startsWith("text/plain"))
                            || res.httpClient.rawContent().length() >= 32) {
                        // guess we might have some HTTP error here
                        err.code = CommonErrorCodes.ERR01_UNKNOWN_SERVER_ERROR;
                        err.entityJson = res.httpClient.rawContent();

                        if (res.httpClient.code() == 500) { // an HTTP 500 is reported as a generic server error
                            err.message = getServerError();
                        } else {
                            err.message = getHttpError(Integer.toString(res.httpClient.code()));
                        }
                    } else {
                        // a short plain text body is taken as the error code itself
                        err.code = res.httpClient.rawContent();
                        // The message is cleared, e.g. a 10-character text/plain body becomes
                        // err.code verbatim, and decodeErrorString then looks up text for it
                        // through getErrorForCode.
                        err.message = null;
                    }
                } else {
                    // With no body, only the status line is left, so getHttpError receives the
                    // code and reason phrase joined by a space.
                    err.code = CommonErrorCodes.ERR01_UNKNOWN_SERVER_ERROR;

                    if (res.httpClient.code() == 500) { // an HTTP 500 is reported as a generic server error
                        err.message = getServerError();
                    } else {
                        err.message = getHttpError(res.httpClient.code() + " " + res.httpClient.reasonPhrase());
                    }
                }
            }
        }

        // Logging runs for every non-null result, including OK ones; the exception, when present,
        // is attached to the final log line.
        if (res.httpClient != null)
            Log.e("ServerError", "Error in " + res.httpClient.toRequestDebugString() + "\n" + "Response:\n" + res.httpClient.toResponseDebugString());
        if (res.exception != null)
            Log.e("ServerError", err.toString(), res.exception);
        else
            Log.e("ServerError", err.toString());

        return err;
    }

    public String decodeErrorString(RequestResult<?> res) {
        return decodeErrorString(decodeError(res));
    }

    /**
     * Returns null for a null error. Text from getErrorForCode wins over the stored message; e.g.
     * code CLI01 with no override and message "Bad input" gives "[CLI01] Bad input".
     */
    public String decodeErrorString(ServerError err) {
        String message;

        if (err == null) {
            return null;
        }

        if (err.code == null || err.code.isEmpty()) { // if we don't have a code, return the message with no extra content
            message = err.message;
        } else {
            String errorMessage = getErrorForCode(err.code);

            if (errorMessage != null) {
                message = "[" + err.code + "] " + errorMessage;
            } else {
                message = "[" + err.code + "] " + err.message;
            }
        }

        return message;
    }

    // translations

    protected String getWrongSsidError() {
        return null;
    }

    protected String getDisconnectedError() {
        return null;
    }

    protected String getClientError() {
        return null;
    }

    protected String getConnectionError() {
        return null;
    }

    protected String getConnectionTimeoutError() {
        return null;
    }

    protected String getInvalidClientSettingsError() {
        return null;
    }

    protected String getAuthenticationError() {
        return null;
    }

    protected String getInsufficientPrivilegeError() {
        return null;
    }

    protected String getProxyError() {
        return null;
    }

    protected String getDnsError() {
        return null;
    }

    protected String getUnexpectedError() {
        return null;
    }

    protected String getServerError() {
        return null;
    }

    protected String getErrorForCode(String code) {
        // Consulted both for codes outside decodeError's switch and by decodeErrorString, so an
        // override here changes the decoded message and the rendered string alike.
        return null;
    }

    protected String getHttpError(String code) {
        // Receives either a bare status such as "409" or a status followed by its reason phrase,
        // depending on which branch of decodeError calls it.
        return null;
    }
}
