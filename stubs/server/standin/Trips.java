/*
 * Stand-in server calls (see StandInServer): the trips lists, cancel, quotes, trip detail and flight status.
 */
package standin;

class Trips {

    static void install(StandInServer server) {
    }
}
