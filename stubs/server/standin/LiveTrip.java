/*
 * Stand-in server calls (see StandInServer): the live trip, its statuses (moved on by a control call), rating.
 */
package standin;

class LiveTrip {

    static void install(StandInServer server) {
    }
}
