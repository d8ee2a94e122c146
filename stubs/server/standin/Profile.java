/*
 * Stand-in server calls (see StandInServer): profile, settings and favourite places.
 */
package standin;

class Profile {

    static void install(StandInServer server) {
    }
}
