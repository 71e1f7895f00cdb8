/*
 * Declares the HTTP requests behind Api as a Retrofit interface, pairing each method with a verb
 * and a relative path. The annotations decide where each argument goes: @Header values become the
 * Authorization header, @Path values fill {id} or {alias}, @Query appends alias, and @Body is
 * serialized as the request body. Retrofit generates the implementation, and the return type picks
 * how a request runs. Call is used for the list getters that Api executes synchronously, and
 * Observable or Single for the calls Api returns reactively.
 */
package de.selbelia.morpheuscomp.data.remote.generated;

import com.hate2love.annotation.Endpoint;

import de.selbelia.morpheuscomp.data.remote.generated.models.Persons;
import de.selbelia.morpheuscomp.data.remote.generated.models.QuestionDatas;
import de.selbelia.morpheuscomp.data.remote.generated.models.QuestionForms;
import de.selbelia.morpheuscomp.data.remote.generated.models.QuestionnaireDatas;
import de.selbelia.morpheuscomp.data.remote.generated.models.QuestionnaireForms;
import de.selbelia.morpheuscomp.data.remote.generated.models.Users;
import de.selbelia.morpheuscomp.data.remote.models.AuthMessage;
import de.selbelia.morpheuscomp.data.remote.models.AuthResponse;
import de.selbelia.morpheuscomp.data.remote.models.Person;
import de.selbelia.morpheuscomp.data.remote.models.QuestionData;
import de.selbelia.morpheuscomp.data.remote.models.QuestionForm;
import de.selbelia.morpheuscomp.data.remote.models.QuestionnaireData;
import de.selbelia.morpheuscomp.data.remote.models.QuestionnaireForm;
import de.selbelia.morpheuscomp.data.remote.models.RegistrationRequest;
import de.selbelia.morpheuscomp.data.remote.models.User;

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

@Endpoint("https://api.study.example")
public interface ApiRetrofit {
	/**
	 * The paths have no leading slash, so Retrofit resolves them relative to the base URL's path
	 * instead of replacing it. Call lets Api use execute(), and the plural wrapper type holds the
	 * list Api unwraps.
	 */
	@GET("questionData")
	Call<QuestionDatas> getQuestionDatas(@Header("Authorization") String accessToken);

	@GET("persons")
	Call<Persons> getPersons(@Header("Authorization") String accessToken);

	@GET("questionnaireForms")
	Call<QuestionnaireForms> getQuestionnaireForms(@Header("Authorization") String accessToken);

	/**
	 * Declared without any header, unlike the other list requests.
	 */
	@GET("users")
	Call<Users> getUsers();

	@GET("questionnaireData")
	Call<QuestionnaireDatas> getQuestionnaireDatas(@Header("Authorization") String accessToken);

	@GET("questionForms")
	Call<QuestionForms> getQuestionForms(@Header("Authorization") String accessToken);

	@GET("questionData/{id}")
	Observable<QuestionData> getQuestionData(@Header("Authorization") String accessToken, @Path("id") String id);

	@POST("questionData")
	Observable<QuestionData> createQuestionData(@Header("Authorization") String accessToken, @Body QuestionData questionData);

	@PUT("questionData/{id}")
	Observable<QuestionData> updateQuestionData(@Header("Authorization") String accessToken, @Path("id") String id, @Body QuestionData questionData);

	/**
	 * Declared to emit the deleted entity's type, but Api ignores any element and only waits for
	 * completion.
	 */
	@DELETE("questionData/{id}")
	Observable<QuestionData> deleteQuestionData(@Header("Authorization") String accessToken, @Path("id") String id);

	@GET("persons/{id}")
	Observable<Person> getPerson(@Path("id") String id);

	@POST("persons")
	Observable<Person> createPerson(@Body Person person);

	@PUT("persons/{id}")
	Observable<Person> updatePerson(@Path("id") String id, @Body Person person);

	@DELETE("persons/{id}")
	Observable<Person> deletePerson(@Path("id") String id);

	@GET("questionnaireForms/{id}")
	Observable<QuestionnaireForm> getQuestionnaireForm(@Path("id") String id);

	@POST("questionnaireForms")
	Observable<QuestionnaireForm> createQuestionnaireForm(@Body QuestionnaireForm questionnaireForm);

	@PUT("questionnaireForms/{id}")
	Observable<QuestionnaireForm> updateQuestionnaireForm(@Path("id") String id, @Body QuestionnaireForm questionnaireForm);

	@DELETE("questionnaireForms/{id}")
	Observable<QuestionnaireForm> deleteQuestionnaireForm(@Path("id") String id);

	@GET("users/{id}")
	Observable<User> getUser(@Path("id") String id);

	@POST("users")
	Observable<User> createUser(@Body User user);

	/**
	 * The only PATCH and the only Single among the entity updates. Every other update is a PUT
	 * returning Observable.
	 */
	@PATCH("users/{id}")
	Single<User> updateUser(@Header("Authorization") String jwt, @Path("id") String id, @Body User user);

	@DELETE("users/{id}")
	Observable<User> deleteUser(@Path("id") String id);

	@GET("questionnaireData/{id}")
	Observable<QuestionnaireData> getQuestionnaireData(@Header("Authorization") String jwt, @Path("id") String id);

	@POST("questionnaireData")
	Observable<QuestionnaireData> createQuestionnaireData(@Header("Authorization") String jwt, @Body QuestionnaireData questionnaireData);

	@PUT("questionnaireData/{id}")
	Observable<QuestionnaireData> updateQuestionnaireData(@Header("Authorization") String jwt, @Path("id") String id, @Body QuestionnaireData questionnaireData);

	/**
	 * The one questionnaire data request without an Authorization header.
	 */
	@DELETE("questionnaireData/{id}")
	Observable<QuestionnaireData> deleteQuestionnaireData(@Path("id") String id);

	@GET("questionForms/{id}")
	Observable<QuestionForm> getQuestionForm(@Path("id") String id);

	@POST("questionForms")
	Observable<QuestionForm> createQuestionForm(@Body QuestionForm questionForm);

	@PUT("questionForms/{id}")
	Observable<QuestionForm> updateQuestionForm(@Path("id") String id, @Body QuestionForm questionForm);

	@DELETE("questionForms/{id}")
	Observable<QuestionForm> deleteQuestionForm(@Path("id") String id);

	@Multipart
	@POST("recording")
	Single<ResponseBody> upload(@Header("Authorization") String accessToken, @Part("questionDataId") String questionDataId, @Part MultipartBody.Part body);

	/**
	 * Sends alias as a query parameter. Retrofit omits the parameter entirely when alias is null.
	 */
	@GET("persons/search/findOneByAlias")
	Observable<Person> getPersonByAlias(@Query("alias") String alias);

	/**
	 * The alias is URL-encoded into the path segment, and the request also carries the
	 * Authorization header.
	 */
	@GET("persons/aggregate/get-complete-person/{alias}")
	Observable<Person> getPersonWithQuestionnaireFormsByAlias(@Header("Authorization") String accessToken, @Path("alias") String alias);

	/**
	 * Takes only a body, with no header.
	 */
	@POST("register-anonymous")
	Single<AuthResponse> registerAnonymous(@Body RegistrationRequest request);

	/**
	 * Shares the auth path with authenticate below; the verb and the header-versus-body input tell
	 * the two apart.
	 */
	@GET("auth")
	Single<AuthResponse> getAuth(@Header("Authorization") String accessToken);

	@POST("auth")
	Single<AuthResponse> authenticate(@Body AuthMessage message);
}
