/*
 * Drives Api's HTTP helpers against a local MockWebServer and checks the parsed result and the
 * request the server recorded. Each test clears the Api singleton, grants or denies INTERNET
 * before getInstance, and issues a get or post with a callback. The callback passes either the
 * parsed object or the failure to received, which also notes whether it ran on the main thread.
 * await pumps the main looper until a result arrives, and tests that call more than once clear the
 * fields in between.
 */
package jp.co.evbelio.android.plushome.lib.v3.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Build;
import android.os.Looper;

import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.co.evbelio.android.plushome.lib.v3.util.Localizer;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    /**
     * A Gson target type whose fields are filled by name from the JSON objects.
     */
    static class Item {
        String name;
        int count;
    }

    /**
     * JUnit makes a new test instance per test, so each test gets its own server, started in setUp
     * and shut down after.
     */
    private final MockWebServer mServer = new MockWebServer();
    private Application mApp;

    /** What a callback received, and whether on the main thread. */
    private Object mResult;
    /**
     * Set by received; await stops as soon as this or mResult is non-null.
     */
    private IOException mFailure;
    private boolean mOnMainThread;

    @Before
    public void setUp() throws IOException {
        mApp = RuntimeEnvironment.getApplication();
        // Api reads the INTERNET permission once, when its singleton is made: each test makes its own
        ReflectionHelpers.setStaticField(Api.class, "sInstance", null);
        // Port 0 lets the system choose a free port on the loopback address.
        mServer.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void tearDown() throws IOException {
        mServer.shutdown();
    }

    /**
     * Grants the permission before getInstance, since the singleton reads it when it is made.
     */
    private Api api() {
        shadowOf(mApp).grantPermissions(Manifest.permission.INTERNET);
        return Api.getInstance(mApp);
    }

    /**
     * Stores the outcome and whether the callback ran on the main looper, which await checks.
     */
    private void received(Object result, IOException failure) {
        mResult = result;
        mFailure = failure;
        mOnMainThread = Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * A JSON callback for the token's type that passes the parsed object or the failure on to
     * received.
     */
    private <T> Api.JsonCallback<T> json(TypeToken<T> token) {
        return new Api.JsonCallback<T>(token) {
            @Override
            protected void onCompleted(T object) {
                received(object, null);
            }

            @Override
            protected void onFailed(Call call, IOException e) {
                received(null, e);
            }
        };
    }

    /** Runs the main looper until the callback has been called. */
    private void await() throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds; each round idles the main looper so
        // callbacks posted to it can run.
        for (int i = 0; i < 500 && mResult == null && mFailure == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails when the wait ran out or when the callback was delivered off the main thread.
        assertTrue(mResult != null || mFailure != null);
        assertTrue(mOnMainThread);
    }

    @Test
    public void getSendsTheQueryAndParsesAJsonObject() throws Exception {
        mServer.enqueue(new MockResponse().setBody("{\"a\":1}"));
        // The default query carries device and locale fields, and a list value is sent as a
        // repeated "ids[]" parameter.
        final Map<String, Object> query = Api.createDefaultQuery(mApp, "large");
        query.put("ids", Arrays.asList(1, 2));
        api().get(mServer.url("/list").toString(), query, json(new TypeToken<JSONObject>() {}));
        await();
        assertEquals(1, ((JSONObject) mResult).getInt("a"));

        final HttpUrl url = mServer.takeRequest().getRequestUrl();
        assertEquals("/list", url.encodedPath());
        assertEquals(Arrays.asList("1", "2"), url.queryParameterValues("ids[]"));
        assertEquals("large", url.queryParameter("size"));
        assertEquals(Localizer.getCountryCode(), url.queryParameter("country"));
        assertEquals(Localizer.getLanguageCodeWithCountry(), url.queryParameter("language"));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), url.queryParameter("androidVersionCode"));
        assertEquals("1000", url.queryParameter("appVersionCode"));
    }

    @Test
    public void jsonCallbackParsesAnArrayAndGsonTypes() throws Exception {
        mServer.enqueue(new MockResponse().setBody("[1,2,3]"));
        // With a null query, the query string already in the URL is sent unchanged.
        api().get(mServer.url("/a?x=1").toString(), null, json(new TypeToken<JSONArray>() {}));
        await();
        assertEquals(3, ((JSONArray) mResult).length());
        assertEquals("/a?x=1", mServer.takeRequest().getPath());

        // Cleared so the next await waits for the new callback instead of ending on the old
        // result.
        mResult = null;
        mServer.enqueue(new MockResponse().setBody("[{\"name\":\"key\",\"count\":2}]"));
        // A generic list TypeToken makes Gson build Item objects from the array.
        api().get(mServer.url("/b").toString(), null, json(new TypeToken<List<Item>>() {}));
        await();
        @SuppressWarnings("unchecked") final Item item = ((List<Item>) mResult).get(0);
        assertEquals("key", item.name);
        assertEquals(2, item.count);
    }

    @Test
    public void postSendsJsonAndXmlCallbackGetsAParser() throws Exception {
        mServer.enqueue(new MockResponse().setBody("<root><item>v</item></root>"));
        // post sends the JSONObject as a JSON body; the XML callback gets a parser whose first
        // next() yields the root start tag.
        api().post(mServer.url("/post").toString(), new JSONObject().put("k", "v"), new Api.XmlCallback() {
            @Override
            protected void onCompleted(XmlPullParser parser) {
                try {
                    assertEquals(XmlPullParser.START_TAG, parser.next());
                    received(parser.getName(), null);
                } catch (Exception e) {
                    // A parse error is wrapped as an IOException so that await still ends.
                    received(null, new IOException(e));
                }
            }

            @Override
            protected void onFailed(Call call, IOException e) {
                received(null, e);
            }
        });
        await();
        assertEquals("root", mResult);

        final RecordedRequest request = mServer.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("application/json; charset=utf-8", request.getHeader("Content-Type"));
        assertEquals("{\"k\":\"v\"}", request.getBody().readUtf8());
    }

    @Test
    public void failuresReachOnFailed() throws Exception {
        // A 500 status counts as a failure even though the body is valid JSON.
        mServer.enqueue(new MockResponse().setResponseCode(500).setBody("{}"));
        api().get(mServer.url("/error").toString(), null, json(new TypeToken<JSONObject>() {}));
        await();
        assertNotNull(mFailure);
        assertNull(mResult);
        // the error's response is closed: its connection is back in the pool
        assertEquals(1, api().getClient().connectionPool().idleConnectionCount());

        mFailure = null;
        // The connection is cut mid-body, so reading the body fails and onFailed is called.
        mServer.enqueue(new MockResponse().setBody("{\"a\":1}")
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        api().get(mServer.url("/cut").toString(), null, json(new TypeToken<JSONObject>() {}));
        await();
        assertNotNull(mFailure);

        mFailure = null;
        // A body that is not JSON also ends in onFailed.
        mServer.enqueue(new MockResponse().setBody("not json"));
        api().get(mServer.url("/bad").toString(), null, json(new TypeToken<JSONObject>() {}));
        await();
        assertNotNull(mFailure);
    }

    @Test
    public void withoutInternetPermissionNothingIsSent() throws Exception {
        // Denied before getInstance: the client is null, and post fails with a message without
        // sending any request.
        shadowOf(mApp).denyPermissions(Manifest.permission.INTERNET);
        final Api api = Api.getInstance(mApp);
        assertNull(api.getClient());
        api.post(mServer.url("/post").toString(), new JSONObject(), json(new TypeToken<JSONObject>() {}));
        await();
        assertEquals("permission denied.", mFailure.getMessage());
        assertEquals(0, mServer.getRequestCount());
    }

    @Test
    public void buildsUrlsAndCodesText() {
        // The flag selects https or http.
        assertEquals("https://example.com/p", Api.createUrl("example.com", "/p", true));
        assertEquals("http://example.com/p", Api.createUrl("example.com", "/p", false));

        // Query values are form-encoded, so "1.0 b" becomes "1.0+b", and a null user id leaves
        // userId empty.
        final String inquiry = Api.createInquiryUrl("https://example.com/ask", "1.0 b", null);
        assertTrue(inquiry, inquiry.startsWith("https://example.com/ask?version=1.0+b&board="));
        assertTrue(inquiry, inquiry.endsWith("&sdk=" + Build.VERSION.SDK_INT + "&userId="));
        assertTrue(Api.createInquiryUrl("u", "1", "id 7").endsWith("&userId=id+7"));

        // Form encoding over UTF-8: a space becomes "+", "&" and "=" are percent-encoded, and "あ"
        // becomes three escaped bytes; null encodes to "".
        assertEquals("a+b%26c%3D%E3%81%82", Api.encode("a b&c=あ"));
        assertEquals("a b&c=あ", Api.decode("a+b%26c%3D%E3%81%82"));
        assertEquals("", Api.encode(null));
        assertEquals("", Api.decode(""));
    }
}
