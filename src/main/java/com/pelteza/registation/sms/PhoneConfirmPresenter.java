/*
 * Drives the SMS phone-confirmation screen: it asks the API to send a code, submits the code the
 * user enters, and resolves the user's city from coordinates. Each outcome is reported to the
 * PhoneConfirmView given to the constructor. Phone, hash, language and country are read from the
 * app settings at the moment of each call, not cached. Two flags stop a second code request or a
 * second submission from starting while one is in flight. A located city in the current country is
 * applied at once; any other located city is passed to the view instead.
 */
package com.pelteza.registation.sms;

import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.LocateCityResponse;
import com.pelteza.api.response.RegisterStep1Response;
import com.pelteza.api.response.RegisterStep2Response;
import com.pelteza.api.response.UpdateCityResponse;
import com.pelteza.app.Utils;
import com.pelteza.presenters.BasePresenter;

import java.util.Locale;

public class PhoneConfirmPresenter extends BasePresenter {

    PhoneConfirmView view;
    /**
     * True from the moment a submission is sent until one of its callbacks runs; while it is set,
     * further submitVerificationCode calls do nothing.
     */
    boolean sendingCode = false;
    /**
     * The same guard for requestVerificationCode, cleared in both of its callbacks.
     */
    boolean requestingCode = false;
    /**
     * Chooses between onRegisterSuccess and saveRegistrationResponse once the code is accepted;
     * only the constructor sets it.
     */
    boolean isRegistration = true;

    public PhoneConfirmPresenter(PhoneConfirmView view, boolean isRegistration) {
        this.view = view;
        this.isRegistration = isRegistration;
    }

    public void submitVerificationCode(String code) {
        if (!sendingCode) {
            sendingCode = true;
            // Captured before the call so both callbacks can report the round trip in milliseconds
            // to the view.
            final long startTime = System.currentTimeMillis();
            // The stored phone value is what goes out as the first argument of registerStep2.
            String authToken = getApp().getSettings().getPhone();
            String hash = getApp().getSettings().getHash();
            String deviceId = Utils.getAndroidId(getApp());
            String language = getApp().getSettings().getLang();
            String country = getApp().getSettings().getCountry();
            // Spaces are removed, so a code entered as "123 456" is sent as "123456".
            code = code.replace(" ", "");

            getApi().registerStep2(authToken, hash, code, language, deviceId, country, new BaseCallback<RegisterStep2Response>() {
                @Override
                public void onResult(RegisterStep2Response response) {
                    // The flag is cleared on both the normal and the exception path, so a failure
                    // in the app or the view does not block later submissions.
                    try {
                        if (isRegistration) {
                            getApp().onRegisterSuccess(response);
                        } else {
                            getApp().saveRegistrationResponse(response);
                        }
                        long timeElapsed = System.currentTimeMillis() - startTime;
                        view.onVerificationSuccess(timeElapsed, response);
                        sendingCode = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        sendingCode = false;
                    }
                }

                @Override
                public void onError(ApiError error) {
                    try {
                        long timeElapsed = System.currentTimeMillis() - startTime;
                        view.onVerificationError(timeElapsed, error);
                        sendingCode = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        sendingCode = false;
                    }
                }
            });
        }
    }

    public void requestVerificationCode() {
        if (!requestingCode) {
            requestingCode = true;
            final String authToken = getApp().getSettings().getPhone();
            final String language = getApp().getSettings().getLang();
            final long startTime = System.currentTimeMillis();
            // Uppercased with Locale.ROOT so the country code does not change with the case rules
            // of the device locale.
            String country = getApp().getSettings().getCountry().toUpperCase(Locale.ROOT);
            getApi().registerStep1(authToken, language, country, new BaseCallback<RegisterStep1Response>() {
                @Override
                public void onResult(RegisterStep1Response response) {
                    // The returned hash and completion state are saved before the view is
                    // notified, so they are already in settings when the UI reacts.
                    getApp().getSettings().saveUserRegistration(response.hash, response.isRegCompleted());
                    view.onCodeRequested(System.currentTimeMillis() - startTime);
                    requestingCode = false;
                }

                @Override
                public void onError(ApiError error) {
                    view.onCodeRequestError(System.currentTimeMillis() - startTime, error);
                    requestingCode = false;
                }
            });
        }
    }

    /**
     * Asks the API which city lies at the given coordinates.
     */
    public void locateCity(double latitude, double longitude) {
        getApi().locateCity(latitude, longitude, new BaseCallback<LocateCityResponse>() {
            @Override
            public void onResult(LocateCityResponse response) {
                String countryCode = response.countryCode;
                // A city outside the current country goes to the view with its id, area and
                // country so the user can decide; a city in the current country is applied
                // straight away through updateCity.
                if (!getApp().getSettings().isCurrentCountry(countryCode)) {
                    view.onCityLocated(response.id, response.area, response.country);
                } else {
                    updateCity(response.id);
                }
            }

            @Override
            public void onError(ApiError error) {
                try {
                    view.onLocateCityError(error);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sets the city by id on the server; on success the response is saved before the global
     * presenter is refreshed, and errors go to the view.
     */
    public void updateCity(long cityId) {
        getApi().updateCity(cityId, new BaseCallback<UpdateCityResponse>() {
            @Override
            public void onResult(UpdateCityResponse response) {
                getApp().saveCityInfo(response, true);
                getApp().getGlobalPresenter().refresh();
            }

            @Override
            public void onError(ApiError error) {
                try {
                    view.onUpdateCityError(error);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
