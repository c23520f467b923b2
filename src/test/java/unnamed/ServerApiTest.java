/*
 * Runs the app's API classes (AuthManager, ApiClient, OtpPresenterImpl, a Retrofit endpoint
 * interface and ScoreLoader) against a StandInServer: login results, rejected tokens and licence
 * claims, OTP verification, signed file links and the score. Every callback writes into an
 * AtomicReference, and await pumps the Robolectric main looper until that reference is set.
 * @Before clears the token supplier, so each test starts signed out unless it sets one.
 * ProjectPullTest and SyncedProject reuse login, into and await.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dradenia.callback.apicallbacks.EndPointInterFace;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import standin.StandInServer;

/** The API classes against the stand-in server on a free port of 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {
    static StandInServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = SyncedProject.serve();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Before
    public void noSession() {
        ServerUrls.accessToken = () -> null;
    }

    /**
     * Waits up to 1000 rounds; each round runs the queued main-looper tasks, where the callbacks
     * are delivered, then sleeps 5 ms. A callback that stores null looks the same as no answer,
     * and both fail with "no answer".
     */
    static <T> T await(AtomicReference<T> result) throws InterruptedException {
        for (int i = 0; i < 1000 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertNotNull("no answer", result.get());
        return result.get();
    }

    /**
     * On success this returns the response object; on error it returns "message|source", so an
     * error "Invalid Password" with an empty source comes back as "Invalid Password|".
     */
    static Object login(String user, String password) throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        AuthManager.getInstance().login(user, password, new AuthManager.NetworkResponseListener() {
            public void onSuccess(Object response) { result.set(response); }
            public void onError(String errorMessage, String source) { result.set(errorMessage + "|" + source); }
        });
        return await(result);
    }

    /**
     * Success and failure land in the same reference, so each caller casts to the outcome it
     * expects: a map, or a RetrofitError.
     */
    static ApiClient.ResultCallback into(AtomicReference<Object> result) {
        return new ApiClient.ResultCallback() {
            public void onSuccess(Object o) { result.set(o); }
            public void onFailure(RetrofitError error) { result.set(error); }
        };
    }

    @Test
    public void passwordLoginGivesTokenAndAWrongPasswordTheLoginScreensMessage() throws Exception {
        HashMap<?, ?> ok = (HashMap<?, ?>) login("anna.visser@example.com", "Harbour-Quay-2024");
        assertTrue(((String) ok.get("access_token")).length() > 10);
        assertEquals("Invalid Password|", login("anna.visser@example.com", "wrong"));
        assertEquals("DEMO_EXPIRED|", login("demo.user@example.com", "Trial-Period-Over1"));
    }

    @Test
    public void aBadTokenEndsInTheSessionEnding401() throws Exception {
        // The server rejects this token, so even logout2 fails, and the RetrofitError message is
        // the status "401", trimmed of whitespace.
        ServerUrls.accessToken = () -> "expired-token";
        AtomicReference<Object> result = new AtomicReference<>();
        ApiClient.getInstance().logout2(into(result));
        assertEquals("401", ((RetrofitError) await(result)).getMessage().trim());
    }

    @Test
    public void aLicenceClaimIsRefused() throws Exception {
        String token = (String) ((HashMap<?, ?>) login("anna.visser@example.com", "Harbour-Quay-2024")).get("access_token");
        ServerUrls.accessToken = () -> token;
        AtomicReference<Object> result = new AtomicReference<>();
        // The user is signed in, yet the claim is refused with 403 rather than 401.
        ApiClient.getInstance().claimLicense("p-harbour", null, into(result));
        assertEquals("403", ((RetrofitError) await(result)).getMessage().trim());
    }

    @Test
    public void theOtpSentToThePhoneVerifiesAndAWrongOneFails() throws Exception {
        assertEquals(Boolean.TRUE, ((HashMap<?, ?>) login("ben.smit@example.com", "Scaffold-Check-77")).get("phone_verified"));
        AtomicReference<String> result = new AtomicReference<>();
        OtpPresenterImpl presenter = new OtpPresenterImpl(new OtpView() {
            public void onOtpSent(String maskedPhoneNumber, String otpToken) { result.set(maskedPhoneNumber + "|" + otpToken); }
            public void onVerified(String userToken) { result.set("verified:" + userToken); }
            public void onVerifyFailed() { result.set("failed"); }
            public void onRequestFailed() { result.set("request failed"); }
        });
        presenter.requestOtp();
        // onOtpSent stores "masked|token"; the second part is the OTP token that both verify calls
        // pass back.
        String[] sent = await(result).split("\\|");
        assertEquals("*********321", sent[0]);
        // Cleared so that await waits for the next callback instead of returning the previous one
        // at once.
        result.set(null);
        // Picks a code sure to differ from the server's: "111111" if the server's code is
        // "000000", and "000000" otherwise.
        presenter.verifyOtp(sent[1], "000000".equals(server.otpCode("ben.smit@example.com")) ? "111111" : "000000", null);
        assertEquals("failed", await(result));
        result.set(null);
        presenter.verifyOtp(sent[1], server.otpCode("ben.smit@example.com"), null);
        // "verified:" alone means onVerified got an empty string; a null token would give
        // "verified:null".
        assertEquals("verified:", await(result));
    }

    @Test
    public void aSignedLibraryLinkServesTheFileVersionOnlyToAMember() throws Exception {
        String token = (String) ((HashMap<?, ?>) login("ben.smit@example.com", "Scaffold-Check-77")).get("access_token");
        // A plain RestAdapter adds no header of its own, which is why the bearer token is passed
        // as an argument.
        EndPointInterFace files = new RestAdapter.Builder().setEndpoint(ServerUrls.api()).build().create(EndPointInterFace.class);
        Map<?, ?> link = (Map<?, ?>) files.getSingeddLink("ed_p_harbour", "f-quay-section", "v-qs-1", "Quay section.txt", "Bearer " + token);
        // The signed URL is opened with no Authorization header at all; the link itself carries
        // the access.
        try (InputStream in = new URL((String) link.get("url")).openStream()) {
            assertEquals("Quay section, revision A", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        try {
            // This user is not a member of that project, so the server answers 404, as the catch
            // checks.
            files.getSingeddLink("ed_p_school", "f-school-brief", "v-sb-1", "Brief.txt", "Bearer " + token);
            fail();
        } catch (RetrofitError notAMember) {
            assertEquals(404, notAMember.getResponse().getStatus());
        }
    }

    @Test
    public void theScoreIsReadFromTheUsersTickets() throws Exception {
        String token = (String) ((HashMap<?, ?>) login("anna.visser@example.com", "Harbour-Quay-2024")).get("access_token");
        ServerUrls.accessToken = () -> token;
        AtomicReference<Object> result = new AtomicReference<>();
        new ScoreLoader(new ResultListener() {
            public void onResult(AmountItemHolder holder) { result.set(holder); }
            public void onMessage(String message) { result.set(message); }
        }).load();
        AmountItemHolder holder = (AmountItemHolder) await(result);
        // The amount is compared exactly (delta 0), and the holder carries four ticket items.
        assertEquals(3.5, holder.getAmount(), 0);
        assertEquals(4, holder.getItems().size());
    }
}
