// Part of the API stand-in (see ApiServer): the one-time PINs and the password and phone changes.
package apiserver;

class OtpRoutes {

    static void register(ApiServer api) {
    }
}
