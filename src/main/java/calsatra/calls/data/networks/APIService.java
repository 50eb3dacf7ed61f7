/*
 * Declares the app's HTTP endpoints as a Retrofit interface. Retrofit generates the
 * implementation, and each method only builds a Call<ResponseBody>, which the caller must then
 * execute or enqueue. Path and query values come straight from the method arguments, and the raw
 * body is returned unparsed, so every caller reads and interprets the response itself. Most
 * endpoints sit under a {stage} path segment given per call, the two fund calls use a fixed path,
 * and two methods take a free-form parameter or path. No state is kept between calls.
 */
package calsatra.calls.data.networks;

import android.support.annotation.NonNull;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Paths that begin with a slash resolve from the host root of the client's base URL, replacing any
 * path the base URL has; for stage "dev" the send call goes to /dev/send. Query names differ per
 * endpoint (mobile versus mobileNumber, account_id versus accountId), so each parameter must keep
 * the exact name its endpoint uses. Query parameters are appended in argument order; getSaveCard's
 * arguments run stripeToken, stripeSaveCard, mobileNumber, and callers must pass them that way.
 * Retrofit leaves out any query parameter whose value is null.
 */
public interface APIService {

  /*
  * stage/send?mobile={Mobile}&deviceID={DeviceID}
  * */
  @NonNull
  @POST("/{stage}/send")
  @Headers("User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0")
  Call<ResponseBody> getSendSms(@Path("stage") String stage, @Query("mobile") String mobile,
      @Query("deviceID") String deviceId);

  /*
  * stage/verify?mobile={mobile}&otp={otp}
  * */
  @NonNull
  @POST("/{stage}/verify")
  @Headers("User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0")
  Call<ResponseBody> getSmsVerify(@Path("stage") String stage, @Query("mobile") String mobile,
      @Query("otp") String otp);

  /*
  * stage/resend?mobile={mobileNumber}
  * */
  @NonNull
  @POST("/{stage}/resend")
  @Headers("User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0")
  Call<ResponseBody> getReSendSms(@Path("stage") String stage, @Query("mobile") String mobile);

  /*
  * stage/profile?mobile={mobileNumber}&device_id={devicdid}&country={countryCode}
  *   &account_id={accountId}&fcm_key={fcmToken}&device_type={deviceType}
  *   &password={password}
  * */
  @NonNull
  @POST("/{stage}/profile")
  @Headers("User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0")
  Call<ResponseBody> getProfile(@Path("stage") String stage, @Query("mobile") String mobile,
      @Query("device_id") String deviceId, @Query("country") String country,
      @Query("account_id") String accountId, @Query("fcm_key") String fcmKey,
      @Query("device_type") String deviceType, @Query("password") String password);

  /*
  * stage/service_code_row?mobileNumber={mobileNumber}&serviceCode={serviceCode}
  *   &connectionType={connectionType}&countryCode={countryCode}
  */
  @NonNull
  @POST("/{stage}/service_code_row")
  Call<ResponseBody> serviceCodeApi(@Path("stage") String stage,
      @Query("mobileNumber") String mobileNumber, @Query("serviceCode") String serviceCode,
      @Query("connectionType") String connectionType, @Query("countryCode") String countryCode);

  /**
   * Unlike the staged endpoints, this is a GET on a fixed path with no {stage} segment. It has no
   * User-Agent annotation, as with serviceCodeApi, so the client's default header is sent instead
   * of the fixed browser-style one. The request is built only from the six query parameters, in
   * the order given.
   */
  @NonNull
  @GET("/vocaltalk/api/addFundAPI.jsp?")
  Call<ResponseBody> rechargeCard(
      @Query("type") String type,
      @Query("paymentType") String paymentType,
      @Query("cardNo") String cardNo,
      @Query("user") String user,
      @Query("password") String password,
      @Query("nonce") String nonce
  );

  /**
   * Targets the same path as rechargeCard. The two requests differ only in the query parameters
   * after type: pinNoToRecharge and transferAmount here, instead of paymentType and cardNo.
   */
  @NonNull
  @GET("/vocaltalk/api/addFundAPI.jsp?")
  Call<ResponseBody> transferBalance(
      @Query("type") String type,
      @Query("pinNoToRecharge") String pinNoToRecharge,
      @Query("transferAmount") String transferAmount,
      @Query("user") String user,
      @Query("password") String password,
      @Query("nonce") String nonce
  );

  /**
   * The only staged GET. It takes no query parameters, so the request is fully defined by the
   * stage argument; for example, stage "dev" gives GET /dev/country.
   */
  @NonNull
  @GET("/{stage}/country")
  @Headers("User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0")
  Call<ResponseBody> getCountry(@Path("stage") String stage);

  /**
   * Requests the host root of the base URL with a single fdyurl query parameter. Retrofit
   * URL-encodes the value, so a URL passed here travels as one encoded query value and does not
   * change the request target.
   */
  @NonNull
  @GET("/")
  @Headers("User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0")
  Call<ResponseBody> initRequestWithParam(@Query("fdyurl") String fdyurl);

  @NonNull
  @GET("{path}")
  @Headers("User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0")
  Call<ResponseBody> initRequestWithPath(@Path("path") String path);

  /*
   * stage/voucher_recharge?mobile={mobileNumber}&voucher={vouher}
   * */
  @POST("/{stage}/voucher_recharge")
  @Headers("User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0")
  @NonNull
  Call<ResponseBody> getVoucher(@Path("stage") String stage, @Query("mobile") String mobile,
      @Query("voucher") String voucher);

  /*
   * stage/stripe_new_account?accountId={accountId}&credits={credits}&mobileNumber={mobileNumber}&stripeToken={stripeToken}&stripeSaveCard={stripeSaveCard}&countryCode={countryCode}&email={email}
   * */
  @POST("/{stage}/stripe_new_account")
  @Headers("User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0")
  @NonNull
  Call<ResponseBody> getCardPaymentProsess(@Path("stage") String stage,
      @Query("accountId") String accountId, @Query("credits") String credits,
      @Query("mobileNumber") String mobileNumber, @Query("stripeToken") String stripeToken,
      @Query("stripeSaveCard") String stripeSaveCard, @Query("countryCode") String countryCode,
      @Query("email") String email);

  /*
   * stage/stripe_customer_pay?accountId={accountId}&credits={credits}&mobileNumber={mobileNumber}&countryCode={countryCode}
   * */
  @POST("/{stage}/stripe_customer_pay")
  @Headers("User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0")
  @NonNull
  Call<ResponseBody> getstripe_customer_pay(@Path("stage") String stage,
      @Query("accountId") String accountId, @Query("credits") String credits,
      @Query("mobileNumber") String mobileNumber, @Query("countryCode") String countryCode);

  /*
   * stage/stripe_delete_card?mobileNumber={mobileNumber}
   * */
  @POST("/{stage}/stripe_delete_card")
  @Headers("User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0")
  @NonNull
  Call<ResponseBody> getDeleteCard(@Path("stage") String stage,
      @Query("mobileNumber") String mobileNumber);

  /*
   * stage/savecard?mobileNumber={mobile}&stripeToken={token}&stripeSaveCard={status}
   * */
  @POST("/{stage}/savecard")
  @Headers("User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0")
  @NonNull
  Call<ResponseBody> getSaveCard(@Path("stage") String stage, @Query("stripeToken") String stripeToken,
      @Query("stripeSaveCard") String stripeSaveCard, @Query("mobileNumber") String mobileNumber);

  /*
   * stage/rates?mobile={mobileNumber}&account_id={accountId}
   * */
  @POST("/{stage}/rates")
  @Headers("User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0")
  @NonNull
  Call<ResponseBody> getCheckRate(@Path("stage") String stage, @Query("mobile") String mobile,
      @Query("account_id") String accountId);

  /*
   * stage/credit_transfer?mobile={mobileNumber}&account_id={accountId}&amount={amount}
   * */
  @POST("/{stage}/credit_transfer")
  @Headers("User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0")
  @NonNull
  Call<ResponseBody> getCreditTransfer(@Path("stage") String stage, @Query("mobile") String mobile,
      @Query("account_id") String accountId, @Query("amount") String amount);

  /*
   * stage/refresh?mobile={mobileNumber}&password={password}&token={token}&refresh={refresh}
   * */
  @POST("/{stage}/refresh")
  @Headers("User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0")
  @NonNull
  Call<ResponseBody> getRefreshToken(@Path("stage") String stage, @Query("mobile") String mobile,
      @Query("password") String password, @Query("token") String token,
      @Query("refresh") String refresh);

  /*
   * stage/balance?mobile={mobileNumber}
   * */
  @POST("/{stage}/balance")
  @Headers("User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0")
  @NonNull
  Call<ResponseBody> getBalance(@Path("stage") String stage, @Query("mobile") String mobile);

  /*
   * stage/call_duration?account_id={accountId}&mobile={mobileNumber}&device_type={deviceType}
   * */
  @POST("/{stage}/call_duration")
  @Headers("User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0")
  @NonNull
  Call<ResponseBody> getBalanceCall(@Path("stage") String stage,
      @Query("account_id") String accountId, @Query("mobile") String mobile,
      @Query("device_type") String deviceType);

  /*
   * stage/call_duration_rates?mobile={mobileNumber}&account_id={accountId}
   * */
  @POST("/{stage}/call_duration_rates")
  @Headers("User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0")
  @NonNull
  Call<ResponseBody> getCallingRate(@Path("stage") String stage, @Query("mobile") String mobile,
      @Query("account_id") String accountId);


  /*
   * stage/stripe_credits?accountId={accountId}&credits={credits}&mobileNumber={mobileNumber}&countryCode={countryCode}
   * */
  @POST("/{stage}/stripe_credits")
  @Headers("User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10.12; rv:50.0) Gecko/20100101 Firefox/50.0")
  @NonNull
  Call<ResponseBody> getAvailableCreditValues(@Path("stage") String stage,
      @Query("accountId") String accountId, @Query("credits") String credits,
      @Query("mobileNumber") String mobileNumber, @Query("countryCode") String countryCode);
}
