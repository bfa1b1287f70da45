package com.pelteza.events;

import com.pelteza.api.response.UpdateCityResponse;

/**
 * Posted when the user's city was changed on the server; AccountActivity redraws its location row.
 */
public class CityUpdatedEvent {
    public String cityName;
    public String area;
    public String countryCode;

    public CityUpdatedEvent(UpdateCityResponse response) {
        this(response.id, response.city, response.area, response.country, response.countryCode);
    }

    public CityUpdatedEvent(long cityId, String cityName, String area, String country, String countryCode) {
        this.cityName = cityName;
        this.area = area;
        this.countryCode = countryCode;
    }
}
