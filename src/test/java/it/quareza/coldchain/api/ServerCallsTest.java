/*
 * Tests the app's HTTP layer. Repositories are checked against the server started by AppTest,
 * including the token refresh after the first refused call. HttpClientRequest and the error
 * decoder are checked against a small JDK HttpServer whose answer is chosen through the request
 * path. Repository calls return LiveData, which await drives until it leaves IN_PROGRESS; call()
 * returns its RequestResult directly.
 */
package it.quareza.coldchain.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LiveData;

import com.sun.net.httpserver.HttpServer;

import it.quareza.coldchain.AppTest;
import it.quareza.coldchain.api.network.CommonErrorCodes;
import it.quareza.coldchain.api.network.HttpClientRequest;
import it.quareza.coldchain.api.network.ServerError;
import it.quareza.coldchain.api.repository.LogRepository;
import it.quareza.coldchain.api.repository.SensorRepository;
import it.quareza.coldchain.api.repository.SensorStatusRepository;
import it.quareza.coldchain.api.repository.SystemUtilRepository;
import it.quareza.coldchain.di.SL;
import it.quareza.pod.shared.SystemLog;
import it.quareza.pod.shared.SystemLogList;
import it.quareza.pod.shared.feeds.LogRecord;
import it.quareza.pod.shared.feeds.LogWrapper;
import it.quareza.pod.shared.feeds.SensorRecord;
import it.quareza.pod.shared.feeds.SensorStatusRecord;
import it.quareza.pod.shared.feeds.SensorStatusWrapper;
import it.quareza.pod.shared.feeds.SensorWrapper;
import it.quareza.pod.shared.mobile.AccessToken;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

public class ServerCallsTest extends AppTest {

    private <T> RequestResult<T> await(LiveData<RequestResult<T>> data) {
        // An empty observer keeps the LiveData active, since a LiveData derived from others
        // updates only while observed. runUntil then waits up to 5000 ms for a status other than
        // IN_PROGRESS.
        data.observeForever(result -> { });
        host.runUntil(() -> data.getValue() != null && data.getValue().status != AsyncStatus.IN_PROGRESS, 5000, "server answer");
        return data.getValue();
    }

    /** A server that answers each path with the status, type and body written in it. */
    private HttpServer answering(int port) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", exchange -> {
            // getPath has already undone the percent-encoding, so the body may contain '/'.
            // Splitting into at most three parts keeps it whole: "/409/text_plain/E_BUSY" gives
            // "409", "text_plain" and "E_BUSY".
            String[] parts = exchange.getRequestURI().getPath().substring(1).split("/", 3);
            byte[] body = parts[2].getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", parts[1].replace('_', '/'));
            // A length of -1 tells the JDK server there is no body, whereas 0 would mean a chunked
            // one.
            exchange.sendResponseHeaders(Integer.parseInt(parts[0]), body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        return http;
    }

    /** A GET expecting an AccessToken, answered with this status, content type and body. */
    private RequestResult<AccessToken> call(String baseUrl, int status, String type, String body) {
        // The type's '/' becomes '_' so that the type stays one path segment. URLEncoder writes a
        // space as '+', which path decoding keeps, so it is turned into %20: "Bad sensor" travels
        // as "Bad%20sensor" and is read back as "Bad sensor".
        String path = "/" + status + "/" + type.replace('/', '_') + "/" + URLEncoder.encode(body, StandardCharsets.UTF_8).replace("+", "%20");
        return new HttpClientRequest<AccessToken>(HttpClientRequest.Builder.builder().baseUrl(baseUrl).build(path)
                .returnType(AccessToken.class, new it.quareza.util.JacksonAdapter())).get();
    }

    @Test
    public void offScreenCallsReachTheServerAndRefreshTheTokenOnA401() {
        // Credentials are stored but no token, so the first server call goes out without one.
        storedCredentials();
        SensorRecord record = new SensorRecord();
        record.sensor = "TL-0030";
        record.temperature = 4.5;
        record.timestamp = "2026-12-17T07:30:00.000Z";
        SensorWrapper sensors = new SensorWrapper();
        sensors.records = List.of(record);
        assertEquals(AsyncStatus.OK, await(new SensorRepository().updateSensorRecords(sensors)).status);
        assertEquals("TL-0030", server.sensorRecords().get(0).get("sensor"));
        // No token was stored: the first call was refused, a token was asked with the stored
        // credentials and the call repeated with it.
        assertTrue(server.requests().get(0).startsWith("POST /feeds/sensor.json null"));
        assertTrue(server.requests().get(1).startsWith("POST /m/auth/token Basic "));
        assertFalse(SL.settingsRepository().getAccessToken().isEmpty());
        // The repeated call carries exactly the token that the refresh stored.
        assertEquals("POST /feeds/sensor.json Bearer " + SL.settingsRepository().getAccessToken(), server.requests().get(2));

        SensorStatusRecord status = new SensorStatusRecord();
        status.sensor = "TL-0030";
        status.lastrecord = "2026-12-17T07:30:00.250Z";
        status.lastreset = "";
        SensorStatusWrapper statuses = new SensorStatusWrapper();
        statuses.records = List.of(status);
        SensorStatusRepository statusRepository = new SensorStatusRepository();
        assertEquals(AsyncStatus.OK, await(statusRepository.sendSensorStatus(statuses)).status);
        server.putStatus("TL-0031", "2026-12-16T07:00:00.000Z", "2026-12-01T07:00:00.000Z");
        SensorStatusWrapper one = await(statusRepository.fetchSensorStatus(List.of("TL-0030"))).result;
        assertEquals(1, one.records.size());
        // The .250 fraction is dropped, so the last record time comes back in whole seconds.
        assertEquals("2026-12-17T07:30:00Z", one.records.get(0).lastrecord);
        // An empty sensor list asks for every status: TL-0030 sent above and TL-0031 put on the
        // server.
        assertEquals(2, await(statusRepository.fetchSensorStatus(List.of())).result.records.size());

        LogRecord log = new LogRecord();
        log.level = "INFO";
        log.tag = "TEST";
        LogWrapper logs = new LogWrapper();
        logs.records = List.of(log);
        assertEquals(AsyncStatus.OK, await(new LogRepository().updateLogs(logs)).status);
        assertEquals("TEST", server.logRecords().get(0).get("tag"));

        SystemUtilRepository system = new SystemUtilRepository();
        assertEquals(AsyncStatus.OK, await(system.test()).status);
        SystemLogList systemLogs = new SystemLogList();
        systemLogs.records = List.of(new SystemLog());
        assertEquals(AsyncStatus.OK, await(system.saveLogs(systemLogs)).status);
        assertEquals(1, server.systemLogs().size());
    }

    @Test
    public void failuresAreMappedToCommonErrorCodes() throws Exception {
        // Port 18081 is fixed, so each test that binds it stops the server in finally, leaving the
        // port free for the next.
        HttpServer http = answering(18081);
        try {
            String base = "http://localhost:18081";
            // 401 and 403 both map to the authentication error; 400, 500 and 407 each have their
            // own code.
            assertEquals(CommonErrorCodes.NET03_AUTHENTICATION_ERROR, call(base, 401, "text/plain", "").code);
            assertEquals(CommonErrorCodes.NET03_AUTHENTICATION_ERROR, call(base, 403, "text/plain", "").code);
            assertEquals(CommonErrorCodes.CLI01_REQUEST_ERROR, call(base, 400, "text/plain", "").code);
            assertEquals(CommonErrorCodes.ERR01_UNKNOWN_SERVER_ERROR, call(base, 500, "text/plain", "").code);
            assertEquals(CommonErrorCodes.NET06_PROXY_ERROR, call(base, 407, "text/plain", "").code);
            // A 200 whose body Jackson cannot parse is a parse error, and the result keeps
            // Jackson's exception.
            RequestResult<AccessToken> unparsable = call(base, 200, "application/json", "{not json");
            assertEquals(CommonErrorCodes.CLI00_PARSE_ERROR, unparsable.code);
            assertTrue(unparsable.exception.getClass().getName().startsWith("com.fasterxml.jackson"));
            RequestResult<AccessToken> ok = call(base, 200, "application/json", "{\"access_token\":\"abc\"}");
            assertEquals(AsyncStatus.OK, ok.status);
            assertEquals("abc", ok.result.access_token);
        } finally {
            http.stop(0);
        }
        // The server is stopped, so the same port now refuses the connection.
        RequestResult<AccessToken> refused = call("http://localhost:18081", 200, "text/plain", "");
        assertEquals(CommonErrorCodes.NET04_CONNECTION_ERROR, refused.code);
        assertTrue(refused.exception instanceof java.net.ConnectException);
    }

    @Test
    public void serverErrorDecodingReadsTheAnswer() throws Exception {
        HttpServer http = answering(18081);
        try {
            String base = "http://localhost:18081";
            // A JSON body in ServerError form yields its code and message, and decodeErrorString
            // formats them as "[code] message".
            ServerError json = SL.errors().decodeError(call(base, 400, "application/json", "{\"code\":\"E42\",\"message\":\"Bad sensor\"}"));
            assertEquals("E42", json.code);
            assertEquals("Bad sensor", json.message);
            assertEquals("[E42] Bad sensor", SL.errors().decodeErrorString(json));

            // The JDK's server sends "Content-type": a short JSON answer that is no ServerError is
            // still taken as an HTTP error, not as a plain-text code.
            ServerError shortJson = SL.errors().decodeError(call(base, 409, "application/json", "[\"busy\"]"));
            assertEquals(CommonErrorCodes.ERR01_UNKNOWN_SERVER_ERROR, shortJson.code);
            assertEquals("[\"busy\"]", shortJson.entityJson);

            // A short plain-text body is taken as the code itself, with no message.
            ServerError shortText = SL.errors().decodeError(call(base, 409, "text/plain", "E_BUSY"));
            assertEquals("E_BUSY", shortText.code);
            assertNull(shortText.message);

            String page = "<html><body>Internal failure of the server</body></html>";
            // An HTML page is not parsed: the code is the generic server error, and the page is
            // kept in entityJson.
            ServerError html = SL.errors().decodeError(call(base, 500, "text/html", page));
            assertEquals(CommonErrorCodes.ERR01_UNKNOWN_SERVER_ERROR, html.code);
            assertEquals(page, html.entityJson);

            // An empty body leaves only the HTTP status and the generic code.
            ServerError empty = SL.errors().decodeError(call(base, 404, "text/plain", ""));
            assertEquals(CommonErrorCodes.ERR01_UNKNOWN_SERVER_ERROR, empty.code);
            assertEquals(404, empty.status);

            // A 401 is an authentication error whatever code the body carries, and it keeps its
            // status.
            ServerError refusedToken = SL.errors().decodeError(call(base, 401, "application/json", "{\"code\":\"X\"}"));
            assertEquals(CommonErrorCodes.NET03_AUTHENTICATION_ERROR, refusedToken.code);
            assertEquals(401, refusedToken.status);
        } finally {
            http.stop(0);
        }
        // A refused connection still decodes as a connection error, and a null result decodes as
        // the unexpected-error code.
        assertEquals(CommonErrorCodes.NET04_CONNECTION_ERROR, SL.errors().decodeError(call("http://localhost:18081", 200, "text/plain", "")).code);
        assertEquals(CommonErrorCodes.ERR00_UNEXPECTED_ERROR, SL.errors().decodeError(null).code);
    }
}
