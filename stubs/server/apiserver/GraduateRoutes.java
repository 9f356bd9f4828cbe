// Part of the API stand-in (see ApiServer): the graduate registration's own routes.
package apiserver;

class GraduateRoutes {

    static void register(ApiServer api) {
    }
}
