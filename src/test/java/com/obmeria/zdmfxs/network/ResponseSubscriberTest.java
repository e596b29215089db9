/*
 * Checks that ResponseSubscriber hands a code 0 response to onSuccess as the whole text, and sends
 * any other code or a failed request to onError with the server's msg or the exception's message.
 * It also checks that ApiRequests answers category names only after fetching the categories from
 * the test server. Every callback appends a line to calls, so each test compares the ordered log.
 */
package com.obmeria.zdmfxs.network;

import com.obmeria.zdmfxs.AppTest;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import static org.junit.Assert.assertEquals;

/** ResponseSubscriber's branches, and ApiRequests' category names. */
public class ResponseSubscriberTest extends AppTest {
    /**
     * JUnit builds a new test instance for each test method, so the log starts empty in every
     * test.
     */
    private final List<String> calls = new ArrayList<>();

    private ResponseSubscriber subscriber() {
        return new ResponseSubscriber(new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                calls.add("success " + response);
            }

            @Override
            public void onError(String message) {
                calls.add("error " + message);
            }

            @Override
            public void onSubscribe(Disposable d) {
                calls.add("subscribe");
            }
        });
    }

    @Test
    public void codeZeroHandsOnTheWholeText() {
        ResponseSubscriber subscriber = subscriber();
        subscriber.onSubscribe(Disposables.empty());
        subscriber.onNext("{\"code\":0,\"data\":[1]}");
        assertEquals("[subscribe, success {\"code\":0,\"data\":[1]}]", calls.toString());
    }

    @Test
    public void otherCodeAndFailedRequestGoToOnError() {
        // Two separate subscribers write to the same log, so their order in the expected string is
        // the call order.
        subscriber().onNext("{\"code\":1,\"msg\":\"书籍不存在\"}");
        subscriber().onError(new IOException("Failed to connect"));
        assertEquals("[error 书籍不存在, error Failed to connect]", calls.toString());
    }

    @Test
    public void unknownBookAnswersTheServersMessage() throws Exception {
        // The request goes to the test server named in the settings; the first log entry is the
        // subscribe call, so two entries mean the answer has come.
        ApiRequests.loadArticle("CViddBSsKbANJ0JiA4XnSqZ2vZZGVbXI0spig9YIDXRpVFu0gAuKxA==", "999", subscriber());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return calls.size() == 2;
            }
        });
        assertEquals("error 书籍不存在", calls.get(1));
    }

    @Test
    public void categoryNameLoadsTheCategoriesFirst() throws Exception {
        final List<String> names = new ArrayList<>();
        ApiRequests.CategoryNameCallback callback = new ApiRequests.CategoryNameCallback() {
            @Override
            public void onCategoryName(String categoryName) {
                names.add(categoryName);
            }
        };
        ApiRequests.loadCategoryName("4", callback);
        ApiRequests.loadCategoryName("1", callback);
        // Nothing is answered synchronously while the categories are still loading; both requests
        // wait and are answered in the order they were made.
        assertEquals(0, names.size());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return names.size() == 2;
            }
        });
        // This is checked without waiting: once the categories are held, an unknown id is answered
        // at once with null.
        ApiRequests.loadCategoryName("99", callback);
        assertEquals("[古言, 玄幻, null]", names.toString());
    }
}
