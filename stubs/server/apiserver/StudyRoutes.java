// Part of the API stand-in (see ApiServer): grades, study progress, exams and exam sites.
package apiserver;

class StudyRoutes {

    static void register(ApiServer api) {
    }
}
