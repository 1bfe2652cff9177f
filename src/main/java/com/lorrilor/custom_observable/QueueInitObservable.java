package com.lorrilor.custom_observable;

import java.util.Observable;

public class QueueInitObservable extends Observable {
    public void setData() {
        setChanged();
        notifyObservers();
    }
}
