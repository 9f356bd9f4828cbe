// Part of the API stand-in (see ApiServer): the news, the student's notices, the photo and the news files.
package apiserver;

class NewsRoutes {

    static void register(ApiServer api) {
    }
}
