/*
 * Gives the rest of the app one object for the server calls declared in ApiRetrofit, each method
 * forwarding its arguments to the inherited apiRetrofit field. The collection getters run the
 * request on the calling thread and return the unwrapped resource list. The deletes also wait, and
 * discard whatever the server returns. Single-item reads add a fetchLinks step that runs on each
 * emitted entity before the subscriber sees it. Creates, updates, uploads and auth calls hand back
 * the reactive type untouched, so nothing is sent until the caller subscribes. Token and jwt
 * strings are passed on exactly as given, with no scheme prefix added here.
 */
package de.selbelia.morpheuscomp.data.remote.generated;

import com.hate2love.ApiSkeleton;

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

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

/**
 * Thin wrapper over the Retrofit interface. List getters and deletes block, the getters returning
 * the unwrapped list; the other single-item calls return the reactive type unchanged.
 */
public class Api extends ApiSkeleton<ApiRetrofit> {

	/**
	 * Java calls ApiSkeleton's no-argument constructor implicitly, so whatever default setup it
	 * performs applies here.
	 */
	public Api() {
	}
	
	/**
	 * Hands baseUrl to ApiSkeleton instead of relying on its default.
	 */
	public Api(String baseUrl) {
        super(baseUrl);
    }
	/**
	 * execute() sends the GET and blocks the calling thread until the response arrives, throwing
	 * IOException on a network failure. getResources() then takes the list out of the
	 * QuestionDatas wrapper, so callers never handle the wrapper type.
	 */
	public List<QuestionData> getQuestionDatas(String accessToken) throws Exception {
		return this.apiRetrofit.getQuestionDatas(accessToken).execute().body().getResources();
	}

	/**
	 * Same blocking pattern as getQuestionDatas, against the persons collection.
	 */
	public List<Person> getPersons(String accessToken) throws Exception {
		return this.apiRetrofit.getPersons(accessToken).execute().body().getResources();
	}

	public List<QuestionnaireForm> getQuestionnaireForms(String accessToken) throws Exception {
		return this.apiRetrofit.getQuestionnaireForms(accessToken).execute().body().getResources();
	}

	/**
	 * The only list getter without a token, because ApiRetrofit.getUsers declares no Authorization
	 * header.
	 */
	public List<User> getUsers() throws Exception {
		return this.apiRetrofit.getUsers().execute().body().getResources();
	}

	/**
	 * Same blocking pattern, over the questionnaireData collection.
	 */
	public List<QuestionnaireData> getQuestionnaireDatas(String accessToken) throws Exception {
		return this.apiRetrofit.getQuestionnaireDatas(accessToken).execute().body().getResources();
	}

	public List<QuestionForm> getQuestionForms(String accessToken) throws Exception {
		return this.apiRetrofit.getQuestionForms(accessToken).execute().body().getResources();
	}

	/**
	 * The returned Observable is cold: the POST goes out only on subscription, and each further
	 * subscription sends it again.
	 */
	public Observable<QuestionData> createQuestionData(String accessToken, QuestionData questionData) throws Exception {
		return this.apiRetrofit.createQuestionData(accessToken, questionData);
	}

	/**
	 * doOnNext runs fetchLinks on the emitted QuestionData before downstream receives it. It runs
	 * on whichever thread delivers the response.
	 */
	public Observable<QuestionData> getQuestionData(String accessToken, String id) throws Exception {
		return this.apiRetrofit.getQuestionData(accessToken, id).doOnNext(questionData -> {
			try {
				questionData.fetchLinks();
			} catch (Exception e) {
				//TODO HANDLE
			}
		});
	}

	/**
	 * The id argument picks the URL to PUT to, and the whole object is serialized as the body.
	 */
	public Observable<QuestionData> updateQuestionData(String accessToken, String id, QuestionData questionData) throws Exception {
		return this.apiRetrofit.updateQuestionData(accessToken, id, questionData);
	}

	/**
	 * The interface returns a cold Observable here, and only a subscription to it sends a request:
	 * the deletes subscribe and block until the server answers, and a failure is thrown.
	 */
	public void deleteQuestionData(String accessToken, String id) throws Exception {
		// ignoreElements() drops the entity type the interface declares, leaving only completion
		// or error. On error, blockingAwait rethrows unchecked exceptions as they are and wraps
		// checked ones, such as IOException, in a RuntimeException.
		this.apiRetrofit.deleteQuestionData(accessToken, id).ignoreElements().blockingAwait();
	}

	/**
	 * Unlike createQuestionData, this call sends no Authorization header.
	 */
	public Observable<Person> createPerson(Person person) throws Exception {
		return this.apiRetrofit.createPerson(person);
	}

	/**
	 * Same fetchLinks step as getQuestionData, but with no token.
	 */
	public Observable<Person> getPerson(String id) throws Exception {
		return this.apiRetrofit.getPerson(id).doOnNext(person -> {
			try {
				person.fetchLinks();
			} catch (Exception e) {
				//TODO HANDLE
			}
		});
	}

	/**
	 * PUT to persons/{id}, with no token.
	 */
	public Observable<Person> updatePerson(String id, Person person) throws Exception {
		return this.apiRetrofit.updatePerson(id, person);
	}

	/**
	 * Blocks the same way as deleteQuestionData, without a token.
	 */
	public void deletePerson(String id) throws Exception {
		this.apiRetrofit.deletePerson(id).ignoreElements().blockingAwait();
	}

	public Observable<QuestionnaireForm> createQuestionnaireForm(QuestionnaireForm questionnaireForm) throws Exception {
		return this.apiRetrofit.createQuestionnaireForm(questionnaireForm);
	}

	/**
	 * Adds the fetchLinks step, as the other single-item reads do.
	 */
	public Observable<QuestionnaireForm> getQuestionnaireForm(String id) throws Exception {
		return this.apiRetrofit.getQuestionnaireForm(id).doOnNext(questionnaireForm -> {
			try {
				questionnaireForm.fetchLinks();
			} catch (Exception e) {
				//TODO HANDLE
			}
		});
	}

	public Observable<QuestionnaireForm> updateQuestionnaireForm(String id, QuestionnaireForm questionnaireForm) throws Exception {
		return this.apiRetrofit.updateQuestionnaireForm(id, questionnaireForm);
	}

	/**
	 * Waits for completion; failures are rethrown as in deleteQuestionData.
	 */
	public void deleteQuestionnaireForm(String id) throws Exception {
		this.apiRetrofit.deleteQuestionnaireForm(id).ignoreElements().blockingAwait();
	}

	public Observable<User> createUser(User user) throws Exception {
		return this.apiRetrofit.createUser(user);
	}
                
	/**
	 * fetchLinks runs on the User before subscribers get it.
	 */
	public Observable<User> getUser(String id) throws Exception {
		return this.apiRetrofit.getUser(id).doOnNext(user -> {
			try {
				user.fetchLinks();
			} catch (Exception e) {
				//TODO HANDLE
			}
		});
	}

                /**
                 * The only update that returns a Single. In ApiRetrofit it is a PATCH with a jwt
                 * header, where the other updates use PUT.
                 */
                public Single<User> updateUser(String jwt, String id, User user) throws Exception {
                    return this.apiRetrofit.updateUser(jwt, id, user);
		}

	/**
	 * Blocking delete with no token.
	 */
	public void deleteUser(String id) throws Exception {
		this.apiRetrofit.deleteUser(id).ignoreElements().blockingAwait();
	}

	/**
	 * Create, get and update for questionnaire data all carry the jwt; the delete below does not.
	 */
	public Observable<QuestionnaireData> createQuestionnaireData(String jwt, QuestionnaireData questionnaireData) throws Exception {
		return this.apiRetrofit.createQuestionnaireData(jwt, questionnaireData);
	}

	public Observable<QuestionnaireData> getQuestionnaireData(String jwt, String id) throws Exception {
		return this.apiRetrofit.getQuestionnaireData(jwt, id).doOnNext(questionnaireData -> {
			try {
				questionnaireData.fetchLinks();
			} catch (Exception e) {
				//TODO HANDLE
			}
		});
	}

	public Observable<QuestionnaireData> updateQuestionnaireData(String jwt, String id, QuestionnaireData questionnaireData) throws Exception {
		return this.apiRetrofit.updateQuestionnaireData(jwt, id, questionnaireData);
	}

	/**
	 * No Authorization header is sent here, unlike the other questionnaire data calls.
	 */
	public void deleteQuestionnaireData(String id) throws Exception {
		this.apiRetrofit.deleteQuestionnaireData(id).ignoreElements().blockingAwait();
	}

	public Observable<QuestionForm> createQuestionForm(QuestionForm questionForm) throws Exception {
		return this.apiRetrofit.createQuestionForm(questionForm);
	}

	public Observable<QuestionForm> getQuestionForm(String id) throws Exception {
		return this.apiRetrofit.getQuestionForm(id).doOnNext(questionForm -> {
			try {
				questionForm.fetchLinks();
			} catch (Exception e) {
				//TODO HANDLE
			}
		});
	}

	public Observable<QuestionForm> updateQuestionForm(String id, QuestionForm questionForm) throws Exception {
		return this.apiRetrofit.updateQuestionForm(id, questionForm);
	}

	public void deleteQuestionForm(String id) throws Exception {
		this.apiRetrofit.deleteQuestionForm(id).ignoreElements().blockingAwait();
	}

	/**
	 * Multipart POST to recording. The Single emits the raw OkHttp ResponseBody, which the
	 * subscriber has to read or close to release the connection.
	 */
	public Single<ResponseBody> uploadFile(String accessToken, String questionDataId, MultipartBody.Part body) throws Exception{
		return this.apiRetrofit.upload(accessToken, questionDataId, body);
	}

	/**
	 * Looks the person up through an alias query parameter rather than an id path segment, then
	 * runs fetchLinks as getPerson does.
	 */
	public Observable<Person> getPersonByAlias(String alias) throws Exception {
		return this.apiRetrofit.getPersonByAlias(alias).doOnNext(person -> {
			try {
				person.fetchLinks();
			} catch (Exception e) {
				//TODO HANDLE
			}
		});
	}

	/**
	 * Same fetchLinks step as getPersonByAlias, but against the aggregate endpoint, which takes a
	 * jwt.
	 */
	public Observable<Person> getPersonWithQuestionnaireFormsByAlias(String jwt, String alias) throws Exception{
		return this.apiRetrofit.getPersonWithQuestionnaireFormsByAlias(jwt, alias).doOnNext(person -> {
			try {
				person.fetchLinks();
			} catch (Exception e) {
				//TODO HANDLE
			}
		});
	}

	/**
	 * Registration sends no Authorization header; the request object is the whole input.
	 */
	public Single<AuthResponse> registerAnonymous(RegistrationRequest request) throws Exception{
		return this.apiRetrofit.registerAnonymous(request);
	}
	/**
	 * A GET to auth carrying the jwt as the Authorization header.
	 */
	public Single<AuthResponse> getAuth(String jwt) throws Exception{
		return this.apiRetrofit.getAuth(jwt);
	}
	/**
	 * A POST to the same auth path, sending credentials in the body instead of a header.
	 */
	public Single<AuthResponse> authenticate(AuthMessage authMessage) throws Exception{
		return this.apiRetrofit.authenticate(authMessage);
	}

}
