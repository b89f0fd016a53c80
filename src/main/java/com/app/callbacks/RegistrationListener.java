/*
 * Registration callbacks as empty hooks, so subclasses override only the states they need.
 */
package com.app.callbacks;

/**
 * 用来监听注册
 */
public abstract class RegistrationListener {
    public void registrationOk() {
    }

    public void registrationNone() {
    }

    public void registrationProgress() {
    }

    public void registrationFailed() {
    }
    public void registrationCleared() {
    }
}
