// Stands in for com.dlsc.retrofitfx.ServiceInvocation: runs a Retrofit call off the FX thread and hands its outcome to handlers on the FX thread.
package com.dlsc.retrofitfx;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javafx.concurrent.Task;

import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

public class ServiceInvocation<T> extends Task<T> {
    private static final Executor EXECUTOR = Executors.newCachedThreadPool(Thread.ofPlatform().daemon().factory());

    @FunctionalInterface
    public interface ServiceSupplier<T> {
        Response<T> get() throws Exception;
    }

    private final String name;
    private final ServiceSupplier<T> supplier;
    private final CompletableFuture<T> future = new CompletableFuture<>();
    private final Map<HttpStatusCode, BiConsumer<String, String>> statusCodeHandlers = new HashMap<>();
    private final Map<HttpStatusCode, BiConsumer<String, String>> statusCodeDefaults = new HashMap<>();
    private Consumer<? super T> onSuccess;
    private Consumer<String> onStart;
    private Consumer<String> onStartDefault;
    private BiConsumer<String, String> onFailure;
    private BiConsumer<String, Response<T>> onFailureDetailedDefault;
    private BiConsumer<String, HttpStatusCode> onAnyStatusCode;
    private BiConsumer<String, Throwable> onException;
    private BiConsumer<String, Throwable> onExceptionDefault;
    private Runnable onFinally;
    private Runnable onFinallyDefault;

    private ServiceInvocation(String name, ServiceSupplier<T> supplier) {
        this.name = name;
        this.supplier = supplier;
        updateTitle(name);
    }

    public static <T> ServiceInvocation<T> create(String name, ServiceSupplier<T> supplier) {
        return new ServiceInvocation<>(name, supplier);
    }

    public String getName() {
        return name;
    }

    public ServiceInvocation<T> onSuccess(Consumer<? super T> handler) {
        onSuccess = handler;
        return this;
    }

    public ServiceInvocation<T> onStart(Consumer<String> handler) {
        onStart = handler;
        return this;
    }

    public ServiceInvocation<T> onStartDefault(Consumer<String> handler) {
        onStartDefault = handler;
        return this;
    }

    public ServiceInvocation<T> onStatusCode(HttpStatusCode code, BiConsumer<String, String> handler) {
        statusCodeHandlers.put(code, handler);
        return this;
    }

    public ServiceInvocation<T> onStatusCodeDefault(HttpStatusCode code, BiConsumer<String, String> handler) {
        statusCodeDefaults.put(code, handler);
        return this;
    }

    public ServiceInvocation<T> onAnyStatusCode(BiConsumer<String, HttpStatusCode> handler) {
        onAnyStatusCode = handler;
        return this;
    }

    public ServiceInvocation<T> onFailure(BiConsumer<String, String> handler) {
        onFailure = handler;
        return this;
    }

    public ServiceInvocation<T> onFailureDetailedDefault(BiConsumer<String, Response<T>> handler) {
        onFailureDetailedDefault = handler;
        return this;
    }

    public ServiceInvocation<T> onException(BiConsumer<String, Throwable> handler) {
        onException = handler;
        return this;
    }

    public ServiceInvocation<T> onExceptionDefault(BiConsumer<String, Throwable> handler) {
        onExceptionDefault = handler;
        return this;
    }

    public ServiceInvocation<T> onFinally(Runnable handler) {
        onFinally = handler;
        return this;
    }

    public ServiceInvocation<T> onFinallyDefault(Runnable handler) {
        onFinallyDefault = handler;
        return this;
    }

    public CompletableFuture<T> execute() {
        return execute(EXECUTOR);
    }

    /**
     * Runs the call on the executor; the handlers run on the FX thread, the future completes after
     * them with the body or, on an error status or exception, exceptionally.
     */
    public CompletableFuture<T> execute(Executor executor) {
        executor.execute(this);
        return future;
    }

    @Override
    protected T call() throws Exception {
        Response<T> response = supplier.get();
        if (!response.isSuccessful()) {
            throw new HttpException(response);
        }
        return response.body();
    }

    @Override
    protected void scheduled() {
        Consumer<String> handler = onStart != null ? onStart : onStartDefault;
        if (handler != null) {
            handler.accept(name);
        }
    }

    @Override
    protected void succeeded() {
        try {
            if (onSuccess != null) {
                onSuccess.accept(getValue());
            }
        } finally {
            runFinally();
            future.complete(getValue());
        }
    }

    @Override
    protected void failed() {
        try {
            if (getException() instanceof HttpException httpException) {
                failedWithStatus(httpException.response());
            } else {
                BiConsumer<String, Throwable> handler = onException != null ? onException : onExceptionDefault;
                if (handler != null) {
                    handler.accept(name, getException());
                }
            }
        } finally {
            runFinally();
            future.completeExceptionally(getException());
        }
    }

    @Override
    protected void cancelled() {
        runFinally();
        future.cancel(false);
    }

    /**
     * The caller's own handler for the status takes the call alone; otherwise the default for the
     * status runs and then the failure handler, the caller's own before the default.
     */
    @SuppressWarnings("unchecked")
    private void failedWithStatus(Response<?> response) {
        HttpStatusCode code = HttpStatusCode.fromStatusCode(response.code());
        String message = response.message();
        ResponseBody errorBody = response.errorBody();
        if (errorBody != null) {
            try (errorBody) {
                byte[] bytes = errorBody.bytes();
                if (bytes.length > 0) {
                    message = new String(bytes, StandardCharsets.UTF_8);
                }
                response = Response.error(ResponseBody.create(bytes, errorBody.contentType()), response.raw());
            } catch (IOException e) {
                // the status alone is reported
            }
        }
        if (statusCodeHandlers.containsKey(code)) {
            statusCodeHandlers.get(code).accept(name, message);
            return;
        }
        if (onAnyStatusCode != null && code != null) {
            onAnyStatusCode.accept(message, code);
            return;
        }
        if (statusCodeDefaults.containsKey(code)) {
            statusCodeDefaults.get(code).accept(name, message);
        }
        if (onFailure != null) {
            onFailure.accept(name, message);
        } else if (onFailureDetailedDefault != null) {
            onFailureDetailedDefault.accept(name, (Response<T>) response);
        }
    }

    private void runFinally() {
        Runnable handler = onFinally != null ? onFinally : onFinallyDefault;
        if (handler != null) {
            handler.run();
        }
    }
}
