package room;

/** The voice room module's state under the name this package gives it (see xd.RoomState). */
public class RoomState extends xd.RoomState {
}
