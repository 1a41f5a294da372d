/*
 * Part of the backend replacement (see StubServer): the list of the app's areas whose paths it
 * serves, one line each.
 */
package com.zalraria.stubserver;

class Areas {

    static void register(StubServer server) {
        new GarageApi(server);
        new UCarApi(server);
        new SaleApi(server);
        new ChartApi(server);
        new DealerApi(server);
        new NewsApi(server);
        new CityApi(server);
        new InsuApi(server);
        new ViolationApi(server);
        new SosApi(server);
    }
}
