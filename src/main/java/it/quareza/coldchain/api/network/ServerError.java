/*
 * Holds a decoded error: HTTP status, error code, message and optionally the raw response body in
 * entityJson. ServerErrorDecoding either fills it field by field or deserializes it from a
 * response body with JacksonAdapter.
 */
package it.quareza.coldchain.api.network;

public class ServerError {
    public int status;
    public String code;
    public String message;
    public String entityJson;

    public ServerError() {
    }

    public ServerError(int responseCode, String errorCode, String errorMessage) {
        this.status = responseCode;
        this.code = errorCode;
        this.message = errorMessage;
    }

    public ServerError(int responseCode, String errorCode, String errorMessage, String entityJson) {
        this.status = responseCode;
        this.code = errorCode;
        this.message = errorMessage;
        this.entityJson = entityJson;
    }

    @Override
    public String toString() {
        // The body is appended only when present, e.g. status 502, code ERR01 and message "failed"
        // give "Response: 502, details: [ERR01] failed".
        if (entityJson != null) {
            return "Response: " + status + ", details: [" + code + "] " + message + ". Custom entity: " + entityJson;
        }

        return "Response: " + status + ", details: [" + code + "] " + message;
    }
}
