// Part of the API stand-in (see ApiServer): the calendar, trainings and seminars, homework and document delivery.
package apiserver;

class TrainingRoutes {

    static void register(ApiServer api) {
    }
}
