// Part of the API stand-in (see ApiServer): registration, orders, fees, extra payments and study leave.
package apiserver;

class RegisterRoutes {

    static void register(ApiServer api) {
    }
}
