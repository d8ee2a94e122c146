/*
 * Stand-in server calls (see StandInServer): home and booking: settings, favourites list, estimate, booking, profile, the Google web APIs.
 */
package standin;

class Booking {

    static void install(StandInServer server) {
    }
}
