/*
 * A process-wide fan-out of position results. Subscribers register in a copy-on-write list.
 * dispatch calls each subscriber synchronously with the same PositionResult object, in the order
 * they registered.
 */
package com.velsanix.navigation.location.dispatch;

import com.velsanix.navigation.location.common.PositionResult;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each PositionResult to every subscriber, on the thread that dispatches it (the
 * LocalizationHandler thread or the service's thread).
 */
public class ResultDispatcher
{
    public interface Subscriber
    {
        void onPositionResult(PositionResult result);
    }

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final ResultDispatcher mInstance = new ResultDispatcher();
    private final CopyOnWriteArrayList<Subscriber> mSubscribers = new CopyOnWriteArrayList<Subscriber>();

    public static ResultDispatcher getInstance()
    {
        return mInstance;
    }

    public void subscribe(Subscriber subscriber)
    {
        // addIfAbsent keeps a subscriber from being registered twice, so it receives each result
        // once.
        mSubscribers.addIfAbsent(subscriber);
    }

    public void unsubscribe(Subscriber subscriber)
    {
        mSubscribers.remove(subscriber);
    }

    public void dispatch(PositionResult result)
    {
        // The iterator walks a snapshot, so subscribing or unsubscribing inside a callback takes
        // effect from the next dispatch. An exception from one subscriber propagates and skips the
        // remaining subscribers.
        for (Subscriber subscriber : mSubscribers)
        {
            subscriber.onPositionResult(result);
        }
    }
}
