/*
 * Wraps the Retrofit interface ApiRetrofit, held in the inherited field apiRetrofit, into the
 * calls the app makes against the webservice. The collection getters run their request
 * synchronously on the calling thread and unwrap the list from the response wrapper's
 * getResources. The single-entity and alias getters return the reactive stream with a doOnNext
 * step that calls fetchLinks on each emitted model and ignores any exception from it. Creates,
 * updates, the upload and the authentication calls hand back the reactive type unchanged, while
 * deletes block until the server answers. For the reactive methods nothing is sent until someone
 * subscribes.
 */
package de.selbelia.morpheus.data.remote.generated;

import com.hate2love.ApiSkeleton;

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

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

/**
 * The API to talk with the webservice
 */
public class Api
    extends ApiSkeleton<ApiRetrofit>
{
    public Api() {
        super();
    }

    /**
     * The base URL is handed to the skeleton unchanged; the token parameters on the individual
     * methods below still have to be passed on each call.
     */
    public Api(String baseUrl) {
        super(baseUrl);
    }

    /**
     * execute() sends the request and waits for the reply on the current thread, so call this only
     * from a thread that may block. body() is the parsed QuestionDatas wrapper and getResources()
     * yields its list. The token is forwarded as the Authorization header value.
     */
    public List<QuestionData> getQuestionDatas(String token)
        throws Exception
    {
        return apiRetrofit.getQuestionDatas(token).execute().body().getResources();
    }
    public List<Person> getPersons(String token)
        throws Exception
    {
        return apiRetrofit.getPersons(token).execute().body().getResources();
    }
    public List<QuestionnaireForm> getQuestionnaireForms(String token)
        throws Exception
    {
        return apiRetrofit.getQuestionnaireForms(token).execute().body().getResources();
    }
    /**
     * This is the only collection getter without a token, because the users list request carries
     * no Authorization header.
     */
    public List<User> getUsers()
        throws Exception
    {
        return apiRetrofit.getUsers().execute().body().getResources();
    }
    public List<QuestionnaireData> getQuestionnaireDatas(String token)
        throws Exception
    {
        return apiRetrofit.getQuestionnaireDatas(token).execute().body().getResources();
    }
    public List<QuestionForm> getQuestionForms(String token)
        throws Exception
    {
        return apiRetrofit.getQuestionForms(token).execute().body().getResources();
    }
    /**
     * The Observable is returned as is, so the POST goes out only on subscribe, and the object the
     * server sends back is emitted without a fetchLinks call.
     */
    public Observable<QuestionData> createQuestionData(String token, QuestionData questionData)
        throws Exception
    {
        return apiRetrofit.createQuestionData(token, questionData);
    }

    public Observable<QuestionData> getQuestionData(String token, String id)
        throws Exception
    {
        // doOnNext runs fetchLinks on the parsed QuestionData before the item reaches the
        // subscriber, so subscribers see it after that call has run.
        return apiRetrofit.getQuestionData(token, id)
                .doOnNext((QuestionData questionData) -> {
                        // Any exception from fetchLinks is swallowed, so the item is still emitted
                        // and the stream does not fail, and a subscriber cannot tell whether
                        // fetchLinks succeeded.
                        try {
                            questionData.fetchLinks();
                        } 
                        catch (Exception e) {}
        });
    }

    /**
     * The PUT sends the whole questionData for that id, and the reply is emitted without
     * fetchLinks.
     */
    public Observable<QuestionData> updateQuestionData(String token, String id, QuestionData questionData)
        throws Exception
    {
        return apiRetrofit.updateQuestionData(token, id, questionData);
    }

    /**
     * The deletes subscribe to the request and block until the server answers; a failure is
     * thrown.
     */
    public void deleteQuestionData(String token, String id)
        throws Exception
    {
        // ignoreElements drops whatever item the delete Observable emits, so only completion or an
        // error matters here.
        apiRetrofit.deleteQuestionData(token, id).ignoreElements().blockingAwait();
    }
    /**
     * The Person calls send no Authorization header, unlike the QuestionData ones.
     */
    public Observable<Person> createPerson(Person person)
        throws Exception
    {
        return apiRetrofit.createPerson(person);
    }

    public Observable<Person> getPerson(String id)
        throws Exception
    {
        return apiRetrofit.getPerson(id)
                .doOnNext((Person person) -> {
                        try {
                            person.fetchLinks();
                        } 
                        catch (Exception e) {}
        });
    }

    public Observable<Person> updatePerson(String id, Person person)
        throws Exception
    {
        return apiRetrofit.updatePerson(id, person);
    }

    /**
     * Uses the same blocking pattern as deleteQuestionData, but without a token.
     */
    public void deletePerson(String id)
        throws Exception
    {
        apiRetrofit.deletePerson(id).ignoreElements().blockingAwait();
    }
    public Observable<QuestionnaireForm> createQuestionnaireForm(QuestionnaireForm questionnaireForm)
        throws Exception
    {
        return apiRetrofit.createQuestionnaireForm(questionnaireForm);
    }

    public Observable<QuestionnaireForm> getQuestionnaireForm(String id)
        throws Exception
    {
        return apiRetrofit.getQuestionnaireForm(id)
                .doOnNext((QuestionnaireForm questionnaireForm) -> {
                        try {
                            questionnaireForm.fetchLinks();
                        } 
                        catch (Exception e) {}
        });
    }

    public Observable<QuestionnaireForm> updateQuestionnaireForm(String id, QuestionnaireForm questionnaireForm)
        throws Exception
    {
        return apiRetrofit.updateQuestionnaireForm(id, questionnaireForm);
    }

    public void deleteQuestionnaireForm(String id)
        throws Exception
    {
        apiRetrofit.deleteQuestionnaireForm(id).ignoreElements().blockingAwait();
    }
    public Observable<User> createUser(User user)
        throws Exception
    {
        return apiRetrofit.createUser(user);
    }

    public Observable<User> getUser(String id)
        throws Exception
    {
        // fetchLinks runs on the emitted User with failures ignored, as in getQuestionData.
        return apiRetrofit.getUser(id)
                .doOnNext((User user) -> {
                        try {
                            user.fetchLinks();
                        } 
                        catch (Exception e) {}
        });
    }

    /**
     * Unlike the other updates, this one uses PATCH and a Single, so it yields exactly one User or
     * an error. It is also the only user call that needs a token.
     */
    public Single<User> updateUser(String token, String id, User user)
        throws Exception
    {
        return apiRetrofit.updateUser(token, id, user);
    }

    public void deleteUser(String id)
        throws Exception
    {
        apiRetrofit.deleteUser(id).ignoreElements().blockingAwait();
    }
    public Observable<QuestionnaireData> createQuestionnaireData(String token, QuestionnaireData questionnaireData)
        throws Exception
    {
        return apiRetrofit.createQuestionnaireData(token, questionnaireData);
    }

    /**
     * This getter needs the token, unlike the questionnaire form and question form getters.
     */
    public Observable<QuestionnaireData> getQuestionnaireData(String token, String id)
        throws Exception
    {
        return apiRetrofit.getQuestionnaireData(token, id)
                .doOnNext((QuestionnaireData questionnaireData) -> {
                        try {
                            questionnaireData.fetchLinks();
                        } 
                        catch (Exception e) {}
        });
    }

    public Observable<QuestionnaireData> updateQuestionnaireData(String token, String id, QuestionnaireData questionnaireData)
        throws Exception
    {
        return apiRetrofit.updateQuestionnaireData(token, id, questionnaireData);
    }

    /**
     * The delete for questionnaire data takes no token, even though its create, get and update do.
     */
    public void deleteQuestionnaireData(String id)
        throws Exception
    {
        apiRetrofit.deleteQuestionnaireData(id).ignoreElements().blockingAwait();
    }
    public Observable<QuestionForm> createQuestionForm(QuestionForm questionForm)
        throws Exception
    {
        return apiRetrofit.createQuestionForm(questionForm);
    }

    public Observable<QuestionForm> getQuestionForm(String id)
        throws Exception
    {
        return apiRetrofit.getQuestionForm(id)
                .doOnNext((QuestionForm questionForm) -> {
                        try {
                            questionForm.fetchLinks();
                        } 
                        catch (Exception e) {}
        });
    }

    public Observable<QuestionForm> updateQuestionForm(String id, QuestionForm questionForm)
        throws Exception
    {
        return apiRetrofit.updateQuestionForm(id, questionForm);
    }

    public void deleteQuestionForm(String id)
        throws Exception
    {
        apiRetrofit.deleteQuestionForm(id).ignoreElements().blockingAwait();
    }

    /**
     * Sends a multipart POST carrying questionDataId and the file part. The raw ResponseBody comes
     * back unparsed, so reading it is left to the subscriber.
     */
    public Single<ResponseBody> uploadFile(String token, String questionDataId, MultipartBody.Part file)
        throws Exception
    {
        return apiRetrofit.upload(token, questionDataId, file);
    }

    /**
     * Looks the person up through the alias query parameter, and fetchLinks runs as in getPerson.
     */
    public Observable<Person> getPersonByAlias(String alias)
        throws Exception
    {
        return apiRetrofit.getPersonByAlias(alias)
                .doOnNext((Person person) -> {
                        try {
                            person.fetchLinks();
                        } 
                        catch (Exception e) {}
        });
    }

    /**
     * Here the alias goes into the path instead of the query, and the request carries the token.
     */
    public Observable<Person> getPersonWithQuestionnaireFormsByAlias(String token, String alias)
        throws Exception
    {
        return apiRetrofit.getPersonWithQuestionnaireFormsByAlias(token, alias)
                .doOnNext((Person person) -> {
                        try {
                            person.fetchLinks();
                        } 
                        catch (Exception e) {}
        });
    }

    /**
     * Registration needs no token, and the AuthResponse is passed through exactly as the Single
     * yields it.
     */
    public Single<AuthResponse> registerAnonymous(RegistrationRequest request)
        throws Exception
    {
        return apiRetrofit.registerAnonymous(request);
    }

    /**
     * The accessToken goes out as the Authorization header value exactly as given, with no prefix
     * added here.
     */
    public Single<AuthResponse> getAuth(String accessToken)
        throws Exception
    {
        return apiRetrofit.getAuth(accessToken);
    }

    /**
     * Sends the AuthMessage as the POST body to the same auth path that getAuth reads with GET.
     */
    public Single<AuthResponse> authenticate(AuthMessage request)
        throws Exception
    {
        return apiRetrofit.authenticate(request);
    }

}
