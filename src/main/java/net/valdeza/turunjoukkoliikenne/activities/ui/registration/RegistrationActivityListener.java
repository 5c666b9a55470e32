/*
 * Keeps the registration activity it is built with and serves as the login page's
 * ActivityListener, adding no members of its own.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.registration;

/**
 * The registration window as the login page's host.
 */
class RegistrationActivityListener implements RegistrationLoginFragment.ActivityListener {
    private final RegistrationActivity activity;

    RegistrationActivityListener(RegistrationActivity activity) {
        this.activity = activity;
    }
}
