/*
 * Declares the webservice's HTTP endpoints as a Retrofit interface that Api calls through its
 * apiRetrofit field. Each method maps one request. Paths are relative, @Path and @Query values
 * fill in the URL, @Body objects are serialized as the request body, and @Header values become the
 * Authorization header. The return type decides how the request runs: Call for the blocking list
 * fetches, and Observable or Single for the reactive ones. The reactive types need an RxJava call
 * adapter on the Retrofit instance.
 */
package de.selbelia.morpheus.data.remote.generated;

import com.hate2love.annotation.Endpoint;

import de.selbelia.morpheus.data.remote.generated.models.Persons;
import de.selbelia.morpheus.data.remote.generated.models.QuestionDatas;
import de.selbelia.morpheus.data.remote.generated.models.QuestionForms;
import de.selbelia.morpheus.data.remote.generated.models.QuestionnaireDatas;
import de.selbelia.morpheus.data.remote.generated.models.QuestionnaireForms;
import de.selbelia.morpheus.data.remote.generated.models.Users;
import de.selbelia.morpheus.data.remote.models.AuthMessage;
import de.selbelia.morpheus.data.remote.models.AuthResponse;
import de.selbelia.morpheus.data.remote.models.Person;
import de.selbelia.morpheus.data.remote.models.QuestionData;
import de.selbelia.morpheus.data.remote.models.QuestionForm;
import de.selbelia.morpheus.data.remote.models.QuestionnaireData;
import de.selbelia.morpheus.data.remote.models.QuestionnaireForm;
import de.selbelia.morpheus.data.remote.models.RegistrationRequest;
import de.selbelia.morpheus.data.remote.models.User;

import io.reactivex.Observable;
import io.reactivex.Single;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * None of the paths below starts with a slash, so Retrofit resolves each one relative to the base
 * URL's path rather than replacing that path.
 */
@Endpoint("https://api.example")
public interface ApiRetrofit
{
    /**
     * The list endpoints return wrapper types from the generated models package, and Api unwraps
     * them through getResources.
     */
    @GET("questionData")
    public Call<QuestionDatas> getQuestionDatas(@Header("Authorization") String token);

    @GET("persons")
    public Call<Persons> getPersons(@Header("Authorization") String token);

    @GET("questionnaireForms")
    public Call<QuestionnaireForms> getQuestionnaireForms(@Header("Authorization") String token);

    /**
     * No Authorization header is declared here, so the users list is requested without a token.
     */
    @GET("users")
    public Call<Users> getUsers();

    @GET("questionnaireData")
    public Call<QuestionnaireDatas> getQuestionnaireDatas(@Header("Authorization") String token);

    @GET("questionForms")
    public Call<QuestionForms> getQuestionForms(@Header("Authorization") String token);

    /**
     * Retrofit sends the Authorization header value verbatim, so the caller supplies it in
     * whatever form the server expects.
     */
    @POST("questionData")
    public Observable<QuestionData> createQuestionData(@Header("Authorization") String token, @Body QuestionData questionData);

	@GET("questionData/{id}")
	public Observable<QuestionData> getQuestionData(@Header("Authorization") String token, @Path("id") String id);
	
	@PUT("questionData/{id}")
	public Observable<QuestionData> updateQuestionData(@Header("Authorization") String token, @Path("id") String id, @Body QuestionData questionData);
	
	/**
	 * The delete is typed as an Observable of the entity, but Api discards any emitted item and
	 * waits only for completion or an error.
	 */
	@DELETE("questionData/{id}")
    public Observable<QuestionData> deleteQuestionData(@Header("Authorization") String token, @Path("id") String id);

    /**
     * These persons item endpoints, like those for questionnaireForms and questionForms, declare
     * no Authorization header, even though the matching list endpoints do.
     */
    @POST("persons")
    public Observable<Person> createPerson(@Body Person person);

	@GET("persons/{id}")
	public Observable<Person> getPerson(@Path("id") String id);
	
	@PUT("persons/{id}")
	public Observable<Person> updatePerson(@Path("id") String id, @Body Person person);
	
	@DELETE("persons/{id}")
    public Observable<Person> deletePerson(@Path("id") String id);

    @POST("questionnaireForms")
    public Observable<QuestionnaireForm> createQuestionnaireForm(@Body QuestionnaireForm questionnaireForm);

	@GET("questionnaireForms/{id}")
	public Observable<QuestionnaireForm> getQuestionnaireForm(@Path("id") String id);
	
	@PUT("questionnaireForms/{id}")
	public Observable<QuestionnaireForm> updateQuestionnaireForm(@Path("id") String id, @Body QuestionnaireForm questionnaireForm);
	
	@DELETE("questionnaireForms/{id}")
    public Observable<QuestionnaireForm> deleteQuestionnaireForm(@Path("id") String id);

    @POST("users")
    public Observable<User> createUser(@Body User user);

	@GET("users/{id}")
	public Observable<User> getUser(@Path("id") String id);
	
	/**
	 * This is the only update that uses PATCH and returns a Single. It is also the only users
	 * endpoint that sends a token.
	 */
	@PATCH("users/{id}")
	public Single<User> updateUser(@Header("Authorization") String token, @Path("id") String id, @Body User user);
	
	@DELETE("users/{id}")
    public Observable<User> deleteUser(@Path("id") String id);

    @POST("questionnaireData")
    public Observable<QuestionnaireData> createQuestionnaireData(@Header("Authorization") String token, @Body QuestionnaireData questionnaireData);

	@GET("questionnaireData/{id}")
	public Observable<QuestionnaireData> getQuestionnaireData(@Header("Authorization") String token, @Path("id") String id);
	
	@PUT("questionnaireData/{id}")
	public Observable<QuestionnaireData> updateQuestionnaireData(@Header("Authorization") String token, @Path("id") String id, @Body QuestionnaireData questionnaireData);
	
	/**
	 * Unlike the other questionnaireData endpoints, this delete declares no Authorization header.
	 */
	@DELETE("questionnaireData/{id}")
    public Observable<QuestionnaireData> deleteQuestionnaireData(@Path("id") String id);

    @POST("questionForms")
    public Observable<QuestionForm> createQuestionForm(@Body QuestionForm questionForm);

	@GET("questionForms/{id}")
	public Observable<QuestionForm> getQuestionForm(@Path("id") String id);
	
	@PUT("questionForms/{id}")
	public Observable<QuestionForm> updateQuestionForm(@Path("id") String id, @Body QuestionForm questionForm);
	
	@DELETE("questionForms/{id}")
    public Observable<QuestionForm> deleteQuestionForm(@Path("id") String id);

	@Multipart
    @POST("recording")
    public Single<ResponseBody> upload(@Header("Authorization") String token, @Part("questionDataId") String questionDataId, @Part MultipartBody.Part file);

    /**
     * Retrofit appends alias as a URL-encoded query parameter on the search path.
     */
    @GET("persons/search/findOneByAlias")
    public Observable<Person> getPersonByAlias(@Query("alias") String alias);
    /**
     * Here alias fills a path segment instead of a query parameter, and the token header is
     * required.
     */
    @GET("persons/aggregate/get-complete-person/{alias}")
    public Observable<Person> getPersonWithQuestionnaireFormsByAlias(@Header("Authorization") String token, @Path("alias") String alias);

    /**
     * This endpoint declares no Authorization header, so it can be called before any token exists.
     */
    @POST("register-anonymous")
    public Single<AuthResponse> registerAnonymous(@Body RegistrationRequest request);
    /**
     * GET and POST share the auth path: GET sends only the header, and the POST below sends only
     * the AuthMessage body.
     */
    @GET("auth")
    public Single<AuthResponse> getAuth(@Header("Authorization") String authHeader);
    @POST("auth")
    public Single<AuthResponse> authenticate(@Body AuthMessage request);

}
