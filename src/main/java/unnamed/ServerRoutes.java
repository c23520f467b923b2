/*
 * Declares the server's endpoints for Retrofit's interface-based client. Each annotation gives the
 * HTTP verb and path, @Path arguments fill the braced segments, @Query adds URL parameters, and
 * @Body sends a map as the request body. Every method returns void and delivers either the answer
 * or the failure to its Callback asynchronously. Headers such as the bearer token depend on how
 * the caller builds the instance; OtpPresenterImpl's routes(), for example, adds Authorization.
 */
package unnamed;

import com.dradenia.model.networkapi.ClaimLicenseResponse;
import com.dradenia.model.networkapi.DataBaseCount;
import com.dradenia.model.networkapi.EmailApiResponse;
import com.dradenia.model.networkapi.OtpApiResponse;
import com.dradenia.model.networkapi.PrintLayoutApiResponse;
import com.dradenia.model.networkapi.TrustedDeviceResponse;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The REST routes of the app's server, shared by the API classes (DradeNiaApi, ApiClient,
 * AuthManager, ApiService, ApiInterface, DradeNiaApiClient and the OTP/registration presenters).
 */
interface ServerRoutes {
    /**
     * Password and SSO logins both post a free-form map and get an untyped answer back.
     */
    @POST("/api/auth/login") void login(@Body Map<String, Object> body, Callback<Object> cb);
    @POST("/api/auth/sso") void ssoLogin(@Body Map<String, Object> body, Callback<Object> cb);
    /**
     * Unlike the login routes, this answer is parsed into a TrustedDeviceResponse.
     */
    @POST("/api/auth/trusted-device") void trustedDevice(@Body Map<String, Object> body, Callback<TrustedDeviceResponse> cb);
    @POST("/api/auth/logout") void logout(@Body Map<String, Object> body, Callback<Object> cb);
    @GET("/api/auth/demo-status") void demoStatus(Callback<Object> cb);
    /**
     * OtpPresenterImpl calls this with a bearer token and reads the phone number and the verify
     * address from the answer.
     */
    @POST("/api/otp/request") void requestOtp(@Body Map<String, Object> body, Callback<OtpApiResponse> cb);
    /**
     * The {otpToken} segment is the text after the last '/' of the verify address that requestOtp
     * returned.
     */
    @POST("/api/otp/verify/{otpToken}") void verifyOtp(@Path("otpToken") String otpToken, @Body Map<String, Object> body, Callback<EmailApiResponse> cb);
    /**
     * RegistrationPresenterImpl reads a 409 status from a failure as "e-mail already taken".
     */
    @POST("/api/register") void register(@Body Map<String, Object> body, Callback<EmailApiResponse> cb);
    @GET("/api/user/doc") void userDoc(Callback<Object> cb);
    @GET("/api/user/info") void userInfo(Callback<Object> cb);
    @GET("/api/user/stats") void userStats(Callback<Object> cb);
    /**
     * Reading and accepting the privacy terms share one path: GET passes the e-mail as a query
     * parameter, while POST sends a body.
     */
    @GET("/api/user/privacy") void privacy(@Query("email") String email, Callback<Object> cb);
    @POST("/api/user/privacy") void acceptPrivacy(@Body Map<String, Object> body, Callback<Object> cb);
    @POST("/api/user/phone/verification") void phoneVerification(@Body Map<String, Object> body, Callback<Object> cb);
    @PUT("/api/user/phone") void updatePhone(@Body Map<String, Object> body, Callback<Object> cb);
    @GET("/api/app/version") void version(Callback<Object> cb);
    @GET("/api/workitems/{type}") void workItems(@Path("type") String type, Callback<Object> cb);
    @POST("/api/licenses/claim") void claimLicense(@Body Map<String, Object> body, Callback<ClaimLicenseResponse> cb);
    @POST("/api/licenses/release") void releaseLicense(@Body Map<String, Object> body, Callback<Object> cb);
    /**
     * PUT and DELETE share this path, keyed by the project name; DELETE sends no body.
     */
    @PUT("/api/projects/{name}/downloads") void downloadFiles(@Path("name") String project, @Body Map<String, Object> body, Callback<Object> cb);
    @DELETE("/api/projects/{name}/downloads") void removeDownloadedFiles(@Path("name") String project, Callback<Object> cb);
    @GET("/api/projects/{name}/maplinks") void allUrls(@Path("name") String project, Callback<Object> cb);
    @GET("/api/databases/{db}") void databaseCount(@Path("db") String database, Callback<DataBaseCount> cb);
    /**
     * Both the database and the map id fill path segments, in that order of the URL.
     */
    @GET("/api/databases/{db}/maps/{mapId}/links") void mapLinks(@Path("db") String database, @Path("mapId") String mapId, Callback<Object> cb);
    @GET("/api/print/layouts") void printLayouts(@Query("module") String module, Callback<PrintLayoutApiResponse> cb);
    /**
     * The project id and the type each fill one segment, and the options map becomes the body.
     */
    @POST("/api/print/excel/{projectId}/{type}") void excelPrint(@Path("projectId") String projectId, @Path("type") String type, @Body Map<String, Object> options, Callback<Object> cb);
    @POST("/api/print/external") void externalPrint(@Body Map<String, Object> body, Callback<Object> cb);
    @POST("/api/print") void print(@Body Map<String, Object> body, Callback<Object> cb);
}
