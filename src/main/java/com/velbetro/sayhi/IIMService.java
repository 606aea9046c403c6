/*
 * Defines a cross-process messaging API as an Android Binder interface, together with both ends of
 * its wire protocol. A client passes a binder to IIMService.Stub.asInterface. In the same process
 * it gets the stub object itself; otherwise it gets a Proxy that writes each call's arguments into
 * a Parcel under a numeric code and sends it with transact. On the receiving side, Stub.onTransact
 * reads the same fields back in the same order and hands them to ServiceStub, which must be the
 * stub's concrete class. Codes 4 and 24 also write the shared static
 * RouletteService.currentLocation, and Default is an inert implementation with no binder behind
 * it.
 */
package com.velbetro.sayhi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.melrabex.chatroulette.structs.Group;
import com.melrabex.chatroulette.structs.MyLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method declares RemoteException because a Proxy call can fail in transport, and
 * readException can rethrow an exception that the service side reported through the reply.
 */
public interface IIMService extends IInterface {

    /**
     * Proxy sends code 17 with active written as 1 or 0. The Stub turns any nonzero int back into
     * true before calling setHideLocation on the service.
     */
    void setHideLocation(boolean active) throws RemoteException;

    /**
     * Code 48 carries userId and then state, and the Stub reads them back in that order. The reply
     * holds nothing beyond the exception header.
     */
    void reportUser(String userId, int state) throws RemoteException;

    /**
     * Code 18 carries only the interface token, so the Stub reads nothing after enforceInterface
     * before it calls disconnect.
     */
    void disconnect() throws RemoteException;

    /**
     * Transaction 30; messageId is a String here, unlike in sendGroupRecorder and editGroupMessage.
     */
    void sendGroupText(String groupId, String messageId, ITaskCallbackGroupMsg callback) throws RemoteException;

    /**
     * Code 7 writes sixteen values in this parameter order. The callback binder is fifth, and the
     * location goes as a 1/0 presence flag plus body between versionCode and country. The Stub's
     * reads must stay in step with these writes, since adding a field on one side only shifts
     * every later read.
     */
    void updateProfile(int type, String account, String password, boolean autoLogin, ITaskCallback callback, String deviceId, String version, String language, int versionCode, MyLocation location, String country, String model, String osVersion, String token, String referrer, long time) throws RemoteException;

    /**
     * Code 46 writes keyword, page and country, then the three flags as ints, with the callback
     * binder last.
     */
    void sendVideo(String keyword, int page, String country, boolean nearby, boolean open, boolean featured, ITaskCallback callback) throws RemoteException;

    /**
     * Code 2 puts type between value and enabled and ends with a callback binder, so a parcel
     * built for code 1 would be misread under this code.
     */
    void sendFile(String userId, String value, int type, boolean enabled, boolean notify, ITaskCallback callback) throws RemoteException;

    /**
     * Code 12 carries an int and then a string, with no callback and no return value.
     */
    void verifyAndResend(int state, String statusMessage) throws RemoteException;

    /**
     * Code 43. A null group goes over as a 0 flag and arrives as null. joinMode is read after the
     * group body, so Group's parcel format decides where joinMode falls in the stream.
     */
    void updateGroupAdmin(Group group, int joinMode, String invitePass, String joinMessage, ITaskCallbackGroup callback) throws RemoteException;

    /**
     * Transaction 1; same leading arguments as sendFile, but with no type and no
     * callback.
     */
    void sendText(String userId, String value, boolean enabled, boolean notify) throws RemoteException;

    /**
     * Code 14. On the remote path the Proxy builds a new array from the bytes the Stub wrote after
     * the exception header, and returns that array to the caller.
     */
    byte[] loadAvatar(String key) throws RemoteException;

    /**
     * Code 40. The location flag and body sit between time and the callback binder, so a null
     * location only drops the body; the flag is still written.
     */
    void postStatus(String userId, String title, String content, long time, MyLocation location, ITaskCallback callback) throws RemoteException;

    /**
     * Transaction 4; on the service side the location, null included, replaces
     * RouletteService.currentLocation before onLocationUpdate runs.
     */
    void reportLocation(MyLocation location) throws RemoteException;

    /**
     * Code 15. The service's int comes back after the exception header, so a remote exception is
     * thrown before any count is read.
     */
    int fetchGiftLarge(String key) throws RemoteException;

    /**
     * Code 38 writes three strings and then the callback binder.
     */
    void addFriend(String userId, String phoneNumber, String alias, ITaskCallback callback) throws RemoteException;

    /**
     * Code 6. Unlike most calls, a string (extra) follows the callback binder, so extra is the
     * last field the Stub reads.
     */
    void signUp(boolean create, String account, String password, boolean remember, ITaskCallback callback, String extra) throws RemoteException;

    /**
     * Code 10 writes page before keyword, the reverse of sendVideo, where the keyword leads and
     * page follows it.
     */
    void updateSettings(int page, String keyword, boolean online, boolean nearby, boolean withPhoto, ITaskCallback callback) throws RemoteException;

    /**
     * Code 22 sends one string and returns nothing but the exception header.
     */
    void uploadPhoto(String userId) throws RemoteException;

    /**
     * Code 28 writes five strings in parameter order and then the callback binder.
     */
    void createGroup(String name, String gender, String birthday, String region, String intro, ITaskCallback callback) throws RemoteException;

    /**
     * Code 21 sends userId alone, with no callback to carry a result back.
     */
    void removeFriend(String userId) throws RemoteException;

    /**
     * Code 39 has the same shape as addFriend, three strings and then a callback, but its own
     * code, so the Stub dispatches it to downloadFile.
     */
    void downloadFile(String userId, String title, String content, ITaskCallback callback) throws RemoteException;

    /**
     * Code 25. The bytes travel as a length-prefixed array, and a null array reaches the service
     * as null.
     */
    void uploadVerificationPhoto(byte[] bytes, ITaskCallback callback) throws RemoteException;

    /**
     * Code 37 writes the name string and then the callback binder.
     */
    void checkUsername(String userName, ITaskCallback callback) throws RemoteException;

    /**
     * Code 27 carries only the callback binder after the token.
     */
    void relogin(ITaskCallback callback) throws RemoteException;

    /**
     * Code 5 writes four strings, two ints and a long, with no callback. Any result the service
     * produces cannot come back through this call.
     */
    void sendMessage(String from, String to, String subject, String text, int type, int reason, long time) throws RemoteException;

    /**
     * Code 35 carries only the callback binder after the token.
     */
    void getFriendList(ITaskCallback callback) throws RemoteException;

    /**
     * Code 34 is the only call that takes an ITaskCallbackListGroupMsg. The Stub wraps this binder
     * by hand rather than through a Stub.asInterface helper, and a null binder gives a null
     * callback.
     */
    void fetchHistory(String groupId, int limit, ITaskCallbackListGroupMsg callback, boolean sync, long since, long until, boolean filter) throws RemoteException;

    /**
     * Transaction 16; the service answers from its statusCode field.
     */
    int getStatusCode() throws RemoteException;

    /**
     * Code 3 writes groupId, content, the encrypted flag as an int, and then the group-message
     * callback binder.
     */
    void sendPrivateMessage(String groupId, String content, boolean encrypted, ITaskCallbackGroupMsg callback) throws RemoteException;

    /**
     * Code 41 writes two strings and then the callback binder.
     */
    void changePassword(String subject, String content, ITaskCallback callback) throws RemoteException;

    /**
     * Code 36 writes account, the code string, and then the callback binder.
     */
    void sendFriendRequest(String account, String code, ITaskCallback callback) throws RemoteException;

    /**
     * Code 8. As with signUp, a string follows the callback binder, so extra is read last.
     */
    void reportAbuse(String userId, String reason, boolean flag, ITaskCallback callback, String extra) throws RemoteException;

    /**
     * Code 47 carries only the callback binder after the token.
     */
    void getBlockedList(ITaskCallback callback) throws RemoteException;

    /**
     * Code 44 writes the group flag and body, then password, then the ITaskCallbackGroup binder.
     */
    void updateGroup(Group group, String password, ITaskCallbackGroup callback) throws RemoteException;

    /**
     * Code 11 writes userId and then three flags, each written as 1 or 0 and read back as true
     * when nonzero.
     */
    void setPrivacy(String userId, boolean allowFriendRequest, boolean showOnline, boolean showLocation) throws RemoteException;

    /**
     * Code 33 carries only the ITaskCallbackGroup binder after the token.
     */
    void getGroupList(ITaskCallbackGroup callback) throws RemoteException;

    /**
     * Code 45 has the same layout as uploadVerificationPhoto, a byte array and then a callback,
     * but a different code, so the two are dispatched separately.
     */
    void uploadGroupPic(byte[] avatarBytes, ITaskCallback callback) throws RemoteException;

    /**
     * Code 29. messageId travels as an int between groupId and content.
     */
    void sendGroupRecorder(String groupId, int messageId, String content, ITaskCallbackGroupMsg callback) throws RemoteException;

    /**
     * Code 9 writes two strings and an int, with no callback.
     */
    void rateUser(String userId, String targetId, int status) throws RemoteException;

    /**
     * Code 13 writes the long before the flag, and the Stub reads the long first to match.
     */
    void markRead(long time, boolean enabled) throws RemoteException;

    /**
     * Code 26 writes the flag and then the callback binder.
     */
    void setOnlineState(boolean enabled, ITaskCallback callback) throws RemoteException;

    /**
     * Code 23. Each list goes over as a count followed by its strings, and the service side
     * rebuilds it as a new ArrayList. A null list arrives as null.
     */
    void syncContacts(List<String> list, List<String> list2, ITaskCallback callback) throws RemoteException;

    /**
     * Code 31 has the same layout as sendGroupText (code 30): two strings and then the
     * group-message callback binder.
     */
    void fetchGroupMessages(String groupId, String messageId, ITaskCallbackGroupMsg callback) throws RemoteException;

    /**
     * Code 32 writes offset and limit as ints, then the ITaskCallbackGroup binder.
     */
    void getGroupMembers(int offset, int limit, ITaskCallbackGroup callback) throws RemoteException;

    /**
     * Code 42 has the same layout as sendGroupRecorder, with messageId as an int, but the Stub
     * dispatches it to editGroupMessage.
     */
    void editGroupMessage(String groupId, int messageId, String content, ITaskCallbackGroupMsg callback) throws RemoteException;

    /**
     * Code 19 writes userId, alias, and then the callback binder.
     */
    void acceptFriendRequest(String userId, String alias, ITaskCallback callback) throws RemoteException;

    /**
     * Transaction 20; same arguments as acceptFriendRequest, but a null callback is allowed.
     */
    void handleGroupApply(String userId, String alias, ITaskCallback callback) throws RemoteException;

    /**
     * The receiving end. An instance registers under the descriptor string, and every incoming
     * call reaches it through onTransact. Every case except code 24 casts this to ServiceStub, so
     * the stub object must be a ServiceStub, or those codes throw ClassCastException.
     */
    abstract class Stub extends Binder implements IIMService {

        /**
         * Zero, the same flags value that every Proxy method passes to transact.
         */
        public static final int DEFAULT_FLAGS = 0;

        /**
         * attachInterface records this object under the descriptor, so queryLocalInterface on this
         * binder returns the stub itself. asInterface relies on that to skip parceling for callers
         * in the same process.
         */
        public Stub() {
            this.attachInterface(this, "com.velbetro.sayhi.IIMService");
        }

        /**
         * Returns null for a null binder, the binder's own IIMService when it lives in this
         * process, and otherwise a new Proxy that wraps it. Same-process callers run the service
         * methods directly, so the field handling in cases 4, 16 and 24 of onTransact happens only
         * for calls that arrive as transactions.
         */
        public static IIMService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface("com.velbetro.sayhi.IIMService");
            // A local object found under the descriptor that is not an IIMService falls through to
            // the Proxy branch, like any remote binder.
            return (iInterface != null && iInterface instanceof IIMService ? (IIMService) iInterface : new Proxy(binder));
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // This code is answered before the switch and without enforceInterface. The reply
            // carries just the descriptor string, and no service method runs.
            if (code == 1598968902) {
                reply.writeString("com.velbetro.sayhi.IIMService");
                return true;
            }
            switch (code) {
                case 1: {
                    // enforceInterface reads the token that Proxy writes first and throws if it
                    // names another interface, so no arguments are read from a parcel built for a
                    // different API.
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    String userId = data.readString();
                    String value = data.readString();
                    // Booleans travel as ints. Proxy writes 1 or 0, and any nonzero value read
                    // here counts as true, so a sender that wrote 2 still produces true.
                    boolean enabled = data.readInt() != 0;
                    boolean notify = data.readInt() != 0;
                    ((ServiceStub) this).sendText(userId, value, enabled, notify);
                    // writeNoException writes the header that Proxy's readException consumes. If
                    // the service call throws, this line is skipped and the exception leaves
                    // onTransact instead.
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    String userId = data.readString();
                    String value = data.readString();
                    int type = data.readInt();
                    boolean enabled = data.readInt() != 0;
                    boolean notify = data.readInt() != 0;
                    // The callback binder is the last field of code 2, matching the final
                    // writeStrongBinder in Proxy.sendFile.
                    ITaskCallback callback = ITaskCallback.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).sendFile(userId, value, type, enabled, notify, callback);
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    String groupId = data.readString();
                    String content = data.readString();
                    boolean encrypted = data.readInt() != 0;
                    // Group-message callbacks go through ITaskCallbackGroupMsg's own asInterface,
                    // not ITaskCallback's, because the interface type differs.
                    ITaskCallbackGroupMsg callback = ITaskCallbackGroupMsg.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).sendPrivateMessage(groupId, content, encrypted, callback);
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    // A 0 presence flag leaves location null, and null is still stored and passed
                    // on. So reportLocation(null) sets RouletteService.currentLocation to null.
                    // Unlike code 24, there is no check on city or country here.
                    MyLocation location = null;
                    if (data.readInt() != 0) {
                        location = MyLocation.CREATOR.createFromParcel(data);
                    }
                    // This case does its work inline rather than calling reportLocation on the
                    // stub.
                    ServiceStub stub = (ServiceStub) this;
                    // The shared static is assigned before onLocationUpdate is called. Keep that
                    // order if onLocationUpdate, or anything it starts, reads the field.
                    RouletteService.currentLocation = location;
                    stub.onLocationUpdate(location);
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    String from = data.readString();
                    String to = data.readString();
                    String subject = data.readString();
                    String text = data.readString();
                    int type = data.readInt();
                    int reason = data.readInt();
                    // The long is read last, after both ints, matching the write order in
                    // Proxy.sendMessage.
                    long time = data.readLong();
                    ((ServiceStub) this).sendMessage(from, to, subject, text, type, reason, time);
                    reply.writeNoException();
                    return true;
                }
                case 6: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    boolean create = data.readInt() != 0;
                    String account = data.readString();
                    String password = data.readString();
                    boolean remember = data.readInt() != 0;
                    // The callback binder sits between remember and extra, so extra is read after
                    // it.
                    ITaskCallback callback = ITaskCallback.Stub.asInterface(data.readStrongBinder());
                    String extra = data.readString();
                    ((ServiceStub) this).signUp(create, account, password, remember, callback, extra);
                    reply.writeNoException();
                    return true;
                }
                case 7: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    int type = data.readInt();
                    String account = data.readString();
                    String password = data.readString();
                    boolean autoLogin = data.readInt() != 0;
                    ITaskCallback callback = ITaskCallback.Stub.asInterface(data.readStrongBinder());
                    String deviceId = data.readString();
                    String version = data.readString();
                    String language = data.readString();
                    int versionCode = data.readInt();
                    // Presence flag: 1 means a MyLocation body follows and is read through its
                    // CREATOR, while 0 means null with no body. Either way, country is the next
                    // field.
                    MyLocation location = data.readInt() != 0 ? MyLocation.CREATOR.createFromParcel(data) : null;
                    String country = data.readString();
                    String model = data.readString();
                    String osVersion = data.readString();
                    String token = data.readString();
                    String referrer = data.readString();
                    // The time long is the final field of code 7, matching the last write in
                    // Proxy.updateProfile.
                    long time = data.readLong();
                    ((ServiceStub) this).updateProfile(type, account, password, autoLogin, callback, deviceId, version, language, versionCode, location, country, model, osVersion, token, referrer, time);
                    reply.writeNoException();
                    return true;
                }
                case 8: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    String userId = data.readString();
                    String reason = data.readString();
                    boolean flag = data.readInt() != 0;
                    ITaskCallback callback = ITaskCallback.Stub.asInterface(data.readStrongBinder());
                    // As in code 6, a string is read after the callback binder.
                    String extra = data.readString();
                    ((ServiceStub) this).reportAbuse(userId, reason, flag, callback, extra);
                    reply.writeNoException();
                    return true;
                }
                case 9: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    String userId = data.readString();
                    String targetId = data.readString();
                    int status = data.readInt();
                    ((ServiceStub) this).rateUser(userId, targetId, status);
                    reply.writeNoException();
                    return true;
                }
                case 10: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    // page is read before keyword here, unlike code 46, where keyword comes first.
                    int page = data.readInt();
                    String keyword = data.readString();
                    boolean online = data.readInt() != 0;
                    boolean nearby = data.readInt() != 0;
                    boolean withPhoto = data.readInt() != 0;
                    ITaskCallback callback = ITaskCallback.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).updateSettings(page, keyword, online, nearby, withPhoto, callback);
                    reply.writeNoException();
                    return true;
                }
                case 11: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    String userId = data.readString();
                    boolean allowFriendRequest = data.readInt() != 0;
                    boolean showOnline = data.readInt() != 0;
                    boolean showLocation = data.readInt() != 0;
                    ((ServiceStub) this).setPrivacy(userId, allowFriendRequest, showOnline, showLocation);
                    reply.writeNoException();
                    return true;
                }
                case 12: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    int state = data.readInt();
                    String statusMessage = data.readString();
                    ((ServiceStub) this).verifyAndResend(state, statusMessage);
                    reply.writeNoException();
                    return true;
                }
                case 13: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    // The long comes first in code 13, ahead of the flag.
                    long time = data.readLong();
                    boolean enabled = data.readInt() != 0;
                    ((ServiceStub) this).markRead(time, enabled);
                    reply.writeNoException();
                    return true;
                }
                case 14: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    String key = data.readString();
                    // loadAvatar runs before writeNoException, so if it throws, neither the header
                    // nor any bytes are written.
                    byte[] result = ((ServiceStub) this).loadAvatar(key);
                    reply.writeNoException();
                    // Written after the exception header. A null result goes out as a null array,
                    // and Proxy.loadAvatar returns null for it.
                    reply.writeByteArray(result);
                    return true;
                }
                case 15: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    String key = data.readString();
                    int count = ((ServiceStub) this).fetchGiftLarge(key);
                    reply.writeNoException();
                    // The count follows the exception header; Proxy.fetchGiftLarge reads the header
                    // first and then this int.
                    reply.writeInt(count);
                    return true;
                }
                case 16: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    // Reads the statusCode field directly instead of calling getStatusCode().
                    // The int is written after writeNoException, which is the order
                    // Proxy.getStatusCode reads back.
                    int state = ((ServiceStub) this).statusCode;
                    reply.writeNoException();
                    reply.writeInt(state);
                    return true;
                }
                case 17: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    // Code 17 has no callback, so the only response is the exception header.
                    boolean active = data.readInt() != 0;
                    ((ServiceStub) this).setHideLocation(active);
                    reply.writeNoException();
                    return true;
                }
                case 18: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    ((ServiceStub) this).disconnect();
                    reply.writeNoException();
                    return true;
                }
                case 19: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    String userId = data.readString();
                    String alias = data.readString();
                    // Same layout as code 20: two strings and then a callback binder. Only the
                    // dispatched method differs.
                    ITaskCallback callback = ITaskCallback.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).acceptFriendRequest(userId, alias, callback);
                    reply.writeNoException();
                    return true;
                }
                case 20: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    String userId = data.readString();
                    String alias = data.readString();
                    // Same reads as code 19, dispatched to handleGroupApply instead.
                    ITaskCallback callback = ITaskCallback.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).handleGroupApply(userId, alias, callback);
                    reply.writeNoException();
                    return true;
                }
                case 21: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    String userId = data.readString();
                    ((ServiceStub) this).removeFriend(userId);
                    reply.writeNoException();
                    return true;
                }
                case 22: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    String userId = data.readString();
                    ((ServiceStub) this).uploadPhoto(userId);
                    reply.writeNoException();
                    return true;
                }
                case 23: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    // createStringArrayList builds a new ArrayList from a count and the strings
                    // that follow, or returns null when the sender wrote a null list. The second
                    // list is read only after the first is fully consumed.
                    ArrayList<String> list = data.createStringArrayList();
                    ArrayList<String> list2 = data.createStringArrayList();
                    ITaskCallback callback = ITaskCallback.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).syncContacts(list, list2, callback);
                    reply.writeNoException();
                    return true;
                }
                case 24: {
                    // Code 24 reads a location and may update the shared field, but calls no
                    // ServiceStub method.
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    MyLocation location = null;
                    // Same presence-flag format as code 4.
                    if (data.readInt() != 0) {
                        location = MyLocation.CREATOR.createFromParcel(data);
                    }
                    // Only a location with both names filled in replaces the current one
                    if (location != null) {
                        String city = location.city;
                        // For example, city "Paris" with country "France" replaces the field. The
                        // same city with a null or empty country, or a null location, leaves the
                        // previous value in place.
                        if (city != null && city.length() > 0) {
                            String country = location.country;
                            if (country != null && country.length() > 0) {
                                RouletteService.currentLocation = location;
                            }
                        }
                    }
                    // Only the exception header is returned, whether or not the field changed.
                    reply.writeNoException();
                    return true;
                }
                case 25: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    // createByteArray reads a length-prefixed array and returns null for a null
                    // array written by Proxy.
                    byte[] bytes = data.createByteArray();
                    ITaskCallback callback = ITaskCallback.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).uploadVerificationPhoto(bytes, callback);
                    reply.writeNoException();
                    return true;
                }
                case 26: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    boolean enabled = data.readInt() != 0;
                    ITaskCallback callback = ITaskCallback.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).setOnlineState(enabled, callback);
                    reply.writeNoException();
                    return true;
                }
                case 27: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    ITaskCallback callback = ITaskCallback.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).relogin(callback);
                    reply.writeNoException();
                    return true;
                }
                case 28: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    String name = data.readString();
                    String gender = data.readString();
                    String birthday = data.readString();
                    String region = data.readString();
                    String intro = data.readString();
                    ITaskCallback callback = ITaskCallback.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).createGroup(name, gender, birthday, region, intro, callback);
                    reply.writeNoException();
                    return true;
                }
                case 29: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    String groupId = data.readString();
                    // Code 29 reads messageId as an int, while codes 30 and 31 read it as a
                    // string.
                    int messageId = data.readInt();
                    String content = data.readString();
                    ITaskCallbackGroupMsg callback = ITaskCallbackGroupMsg.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).sendGroupRecorder(groupId, messageId, content, callback);
                    reply.writeNoException();
                    return true;
                }
                case 30: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    String groupId = data.readString();
                    String messageId = data.readString();
                    ITaskCallbackGroupMsg callback = ITaskCallbackGroupMsg.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).sendGroupText(groupId, messageId, callback);
                    reply.writeNoException();
                    return true;
                }
                case 31: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    String groupId = data.readString();
                    // Same reads as code 30; only the dispatched method, fetchGroupMessages,
                    // differs.
                    String messageId = data.readString();
                    ITaskCallbackGroupMsg callback = ITaskCallbackGroupMsg.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).fetchGroupMessages(groupId, messageId, callback);
                    reply.writeNoException();
                    return true;
                }
                case 32: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    // offset and then limit, matching the write order in Proxy.getGroupMembers.
                    int offset = data.readInt();
                    int limit = data.readInt();
                    ITaskCallbackGroup callback = ITaskCallbackGroup.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).getGroupMembers(offset, limit, callback);
                    reply.writeNoException();
                    return true;
                }
                case 33: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    ITaskCallbackGroup callback = ITaskCallbackGroup.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).getGroupList(callback);
                    reply.writeNoException();
                    return true;
                }
                case 34: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    String groupId = data.readString();
                    int limit = data.readInt();
                    // The binder is read raw because this callback type is wrapped by hand below.
                    IBinder listBinder = data.readStrongBinder();
                    ITaskCallbackListGroupMsg callback = null;
                    if (listBinder != null) {
                        // queryLocalInterface returns the callback object itself when the caller
                        // lives in this process, so the service calls it directly instead of
                        // through a ListProxy.
                        IInterface local = listBinder.queryLocalInterface("com.velbetro.sayhi.ITaskCallbackListGroupMsg");
                        callback = local != null && local instanceof ITaskCallbackListGroupMsg
                                ? (ITaskCallbackListGroupMsg) local
                                : new ITaskCallbackListGroupMsg.Stub.ListProxy(listBinder);
                    }
                    // These fields come after the binder because Proxy.fetchHistory writes
                    // the callback third, ahead of the flags and the two longs.
                    boolean sync = data.readInt() != 0;
                    long since = data.readLong();
                    long until = data.readLong();
                    boolean filter = data.readInt() != 0;
                    ((ServiceStub) this).fetchHistory(groupId, limit, callback, sync, since, until, filter);
                    reply.writeNoException();
                    return true;
                }
                case 35: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    ITaskCallback callback = ITaskCallback.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).getFriendList(callback);
                    reply.writeNoException();
                    return true;
                }
                case 36: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    String account = data.readString();
                    String verifyCode = data.readString();
                    ITaskCallback callback = ITaskCallback.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).sendFriendRequest(account, verifyCode, callback);
                    reply.writeNoException();
                    return true;
                }
                case 37: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    String userName = data.readString();
                    ITaskCallback callback = ITaskCallback.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).checkUsername(userName, callback);
                    reply.writeNoException();
                    return true;
                }
                case 38: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    String userId = data.readString();
                    String phoneNumber = data.readString();
                    String alias = data.readString();
                    ITaskCallback callback = ITaskCallback.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).addFriend(userId, phoneNumber, alias, callback);
                    reply.writeNoException();
                    return true;
                }
                case 39: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    String userId = data.readString();
                    String title = data.readString();
                    String content = data.readString();
                    ITaskCallback callback = ITaskCallback.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).downloadFile(userId, title, content, callback);
                    reply.writeNoException();
                    return true;
                }
                case 40: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    String userId = data.readString();
                    String title = data.readString();
                    String content = data.readString();
                    long time = data.readLong();
                    // The location is read after time and before the callback binder, matching
                    // Proxy.postStatus.
                    MyLocation location = data.readInt() != 0 ? MyLocation.CREATOR.createFromParcel(data) : null;
                    ITaskCallback callback = ITaskCallback.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).postStatus(userId, title, content, time, location, callback);
                    reply.writeNoException();
                    return true;
                }
                case 41: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    String subject = data.readString();
                    String content = data.readString();
                    ITaskCallback callback = ITaskCallback.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).changePassword(subject, content, callback);
                    reply.writeNoException();
                    return true;
                }
                case 42: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    String groupId = data.readString();
                    // Code 42 reads messageId as an int, as code 29 does.
                    int messageId = data.readInt();
                    String content = data.readString();
                    ITaskCallbackGroupMsg callback = ITaskCallbackGroupMsg.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).editGroupMessage(groupId, messageId, content, callback);
                    reply.writeNoException();
                    return true;
                }
                case 43: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    // A 0 flag gives a null Group, which is passed to updateGroupAdmin as is.
                    Group groupObj = data.readInt() != 0 ? Group.CREATOR.createFromParcel(data) : null;
                    int joinMode = data.readInt();
                    String invitePass = data.readString();
                    String joinMessage = data.readString();
                    ITaskCallbackGroup callback = ITaskCallbackGroup.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).updateGroupAdmin(groupObj, joinMode, invitePass, joinMessage, callback);
                    reply.writeNoException();
                    return true;
                }
                case 44: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    // Same presence-flag format as code 43; password follows the group body.
                    Group group = data.readInt() != 0 ? Group.CREATOR.createFromParcel(data) : null;
                    String password = data.readString();
                    ITaskCallbackGroup callback = ITaskCallbackGroup.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).updateGroup(group, password, callback);
                    reply.writeNoException();
                    return true;
                }
                case 45: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    // Same layout as code 25: a byte array and then a callback binder.
                    byte[] avatarBytes = data.createByteArray();
                    ITaskCallback callback = ITaskCallback.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).uploadGroupPic(avatarBytes, callback);
                    reply.writeNoException();
                    return true;
                }
                case 46: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    String keyword = data.readString();
                    int page = data.readInt();
                    String country = data.readString();
                    boolean nearby = data.readInt() != 0;
                    boolean open = data.readInt() != 0;
                    // Three flags in a row, each true when nonzero, and then the callback binder.
                    boolean featured = data.readInt() != 0;
                    ITaskCallback callback = ITaskCallback.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).sendVideo(keyword, page, country, nearby, open, featured, callback);
                    reply.writeNoException();
                    return true;
                }
                case 47: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    ITaskCallback callback = ITaskCallback.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).getBlockedList(callback);
                    reply.writeNoException();
                    return true;
                }
                case 48: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    String userId = data.readString();
                    // userId and then state; code 48 has no callback.
                    int state = data.readInt();
                    ((ServiceStub) this).reportUser(userId, state);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Codes 1 to 48 are all handled above, so only other codes reach
                    // Binder.onTransact.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder, so writing it into a Parcel passes this object to the
            // other process.
            return this;
        }

        /**
         * The client end for a binder in another process. Each method takes two pooled Parcels,
         * writes the interface token and then the arguments in the exact order the matching
         * onTransact case reads them, makes a transact call, and calls readException. Both parcels
         * are recycled in finally, so anything read from reply must be read before the method
         * returns.
         */
        private static class Proxy implements IIMService {
            /**
             * The binder that every call on this proxy goes to; the constructor sets it and
             * nothing here reassigns it.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void setHideLocation(boolean active) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must come first, because onTransact's enforceInterface reads it
                    // before any argument.
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeInt(active ? 1 : 0);
                    // Flags 0 make this a two-way call, so transact waits until onTransact has
                    // filled reply.
                    if (!this.remote.transact(17, data, reply, 0)) {
                        int defaultFlags = IIMService.Stub.DEFAULT_FLAGS;
                    }
                    // readException consumes the header written by writeNoException, and rethrows
                    // an exception if the other side wrote one in its place.
                    reply.readException();
                } finally {
                    // reply is recycled before data. Both go back to the pool even when transact
                    // or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void reportUser(String userId, int state) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeString(userId);
                    data.writeInt(state);
                    if (!this.remote.transact(48, data, reply, 0)) {
                        int defaultFlags = IIMService.Stub.DEFAULT_FLAGS;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void disconnect() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    // Only the token is sent for code 18.
                    if (!this.remote.transact(18, data, reply, 0)) {
                        int defaultFlags = IIMService.Stub.DEFAULT_FLAGS;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendGroupText(String groupId, String messageId, ITaskCallbackGroupMsg callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeString(groupId);
                    data.writeString(messageId);
                    // A null callback is written as a null binder instead of being dereferenced.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.remote.transact(30, data, reply, 0)) {
                        int defaultFlags = IIMService.Stub.DEFAULT_FLAGS;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateProfile(int type, String account, String password, boolean autoLogin, ITaskCallback callback, String deviceId, String version, String language, int versionCode, MyLocation location, String country, String model, String osVersion, String token, String referrer, long time) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeInt(type);
                    data.writeString(account);
                    data.writeString(password);
                    data.writeInt(autoLogin ? 1 : 0);
                    // The callback is the fifth field here, not the last, so the strings after it
                    // must keep their positions on both sides.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    data.writeString(deviceId);
                    data.writeString(version);
                    data.writeString(language);
                    data.writeInt(versionCode);
                    // A 1 flag followed by the body tells the Stub to read a MyLocation, while a 0
                    // flag with no body is read back as null.
                    if (location != null) {
                        data.writeInt(1);
                        // The Stub reads this body back with MyLocation.CREATOR, so writeToParcel
                        // and that CREATOR must agree on the field layout.
                        location.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(country);
                    data.writeString(model);
                    data.writeString(osVersion);
                    data.writeString(token);
                    data.writeString(referrer);
                    // time is the last field, matching the Stub's final readLong for code 7.
                    data.writeLong(time);
                    if (!this.remote.transact(7, data, reply, 0)) {
                        int defaultFlags = IIMService.Stub.DEFAULT_FLAGS;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendVideo(String keyword, int page, String country, boolean nearby, boolean open, boolean featured, ITaskCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeString(keyword);
                    data.writeInt(page);
                    data.writeString(country);
                    // Each flag becomes 1 or 0, in the order nearby, open, featured.
                    data.writeInt(nearby ? 1 : 0);
                    data.writeInt(open ? 1 : 0);
                    data.writeInt(featured ? 1 : 0);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.remote.transact(46, data, reply, 0)) {
                        int defaultFlags = IIMService.Stub.DEFAULT_FLAGS;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendFile(String userId, String value, int type, boolean enabled, boolean notify, ITaskCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeString(userId);
                    data.writeString(value);
                    data.writeInt(type);
                    data.writeInt(enabled ? 1 : 0);
                    data.writeInt(notify ? 1 : 0);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.remote.transact(2, data, reply, 0)) {
                        int defaultFlags = IIMService.Stub.DEFAULT_FLAGS;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void verifyAndResend(int state, String statusMessage) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeInt(state);
                    data.writeString(statusMessage);
                    if (!this.remote.transact(12, data, reply, 0)) {
                        int defaultFlags = IIMService.Stub.DEFAULT_FLAGS;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateGroupAdmin(Group group, int joinMode, String invitePass, String joinMessage, ITaskCallbackGroup callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    // A null group is sent as 0 with no body, and updateGroupAdmin on the service side
                    // receives null.
                    if (group != null) {
                        data.writeInt(1);
                        group.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // joinMode follows the group body, or the bare 0 flag when group is null.
                    data.writeInt(joinMode);
                    data.writeString(invitePass);
                    data.writeString(joinMessage);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.remote.transact(43, data, reply, 0)) {
                        int defaultFlags = IIMService.Stub.DEFAULT_FLAGS;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendText(String userId, String value, boolean enabled, boolean notify) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeString(userId);
                    data.writeString(value);
                    data.writeInt(enabled ? 1 : 0);
                    data.writeInt(notify ? 1 : 0);
                    if (!this.remote.transact(1, data, reply, 0)) {
                        int defaultFlags = IIMService.Stub.DEFAULT_FLAGS;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public byte[] loadAvatar(String key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeString(key);
                    // Code 14 returns data: after readException, the reply holds the array the
                    // service returned.
                    if (!this.remote.transact(14, data, reply, 0)) {
                        int defaultFlags = IIMService.Stub.DEFAULT_FLAGS;
                    }
                    reply.readException();
                    // The array is read inside the try, before the finally block recycles reply.
                    return reply.createByteArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void postStatus(String userId, String title, String content, long time, MyLocation location, ITaskCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeString(userId);
                    data.writeString(title);
                    data.writeString(content);
                    // time goes before the location flag, matching the Stub's read order for code
                    // 40.
                    data.writeLong(time);
                    if (location != null) {
                        data.writeInt(1);
                        location.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The callback binder comes after the location body, or after the 0 flag when
                    // location is null.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.remote.transact(40, data, reply, 0)) {
                        int defaultFlags = IIMService.Stub.DEFAULT_FLAGS;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void reportLocation(MyLocation location) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    // Same presence-flag encoding as updateProfile and postStatus, with the
                    // location as the only argument.
                    if (location != null) {
                        data.writeInt(1);
                        location.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.remote.transact(4, data, reply, 0)) {
                        int defaultFlags = IIMService.Stub.DEFAULT_FLAGS;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int fetchGiftLarge(String key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeString(key);
                    if (!this.remote.transact(15, data, reply, 0)) {
                        int defaultFlags = IIMService.Stub.DEFAULT_FLAGS;
                    }
                    reply.readException();
                    // The int follows the header, so readException must run first; if the service
                    // threw, no int is read.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addFriend(String userId, String phoneNumber, String alias, ITaskCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeString(userId);
                    data.writeString(phoneNumber);
                    data.writeString(alias);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.remote.transact(38, data, reply, 0)) {
                        int defaultFlags = IIMService.Stub.DEFAULT_FLAGS;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void signUp(boolean create, String account, String password, boolean remember, ITaskCallback callback, String extra) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeInt(create ? 1 : 0);
                    data.writeString(account);
                    data.writeString(password);
                    data.writeInt(remember ? 1 : 0);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // extra follows the callback binder, matching the Stub's read order for code
                    // 6.
                    data.writeString(extra);
                    if (!this.remote.transact(6, data, reply, 0)) {
                        int defaultFlags = IIMService.Stub.DEFAULT_FLAGS;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateSettings(int page, String keyword, boolean online, boolean nearby, boolean withPhoto, ITaskCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    // page is written before keyword, the order the Stub reads for code 10.
                    data.writeInt(page);
                    data.writeString(keyword);
                    data.writeInt(online ? 1 : 0);
                    data.writeInt(nearby ? 1 : 0);
                    data.writeInt(withPhoto ? 1 : 0);
                    data.writeStrongBinder(callback.asBinder());
                    if (!this.remote.transact(10, data, reply, 0)) {
                        int defaultFlags = IIMService.Stub.DEFAULT_FLAGS;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void uploadPhoto(String userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeString(userId);
                    if (!this.remote.transact(22, data, reply, 0)) {
                        int defaultFlags = IIMService.Stub.DEFAULT_FLAGS;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void createGroup(String name, String gender, String birthday, String region, String intro, ITaskCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeString(name);
                    data.writeString(gender);
                    data.writeString(birthday);
                    data.writeString(region);
                    data.writeString(intro);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.remote.transact(28, data, reply, 0)) {
                        int defaultFlags = IIMService.Stub.DEFAULT_FLAGS;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeFriend(String userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeString(userId);
                    if (!this.remote.transact(21, data, reply, 0)) {
                        int defaultFlags = IIMService.Stub.DEFAULT_FLAGS;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void downloadFile(String userId, String title, String content, ITaskCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeString(userId);
                    data.writeString(title);
                    data.writeString(content);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.remote.transact(39, data, reply, 0)) {
                        int defaultFlags = IIMService.Stub.DEFAULT_FLAGS;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void uploadVerificationPhoto(byte[] bytes, ITaskCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    // writeByteArray writes a length followed by the bytes, or a null marker for a
                    // null array.
                    data.writeByteArray(bytes);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.remote.transact(25, data, reply, 0)) {
                        int defaultFlags = IIMService.Stub.DEFAULT_FLAGS;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void checkUsername(String userName, ITaskCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeString(userName);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.remote.transact(37, data, reply, 0)) {
                        int defaultFlags = IIMService.Stub.DEFAULT_FLAGS;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void relogin(ITaskCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.remote.transact(27, data, reply, 0)) {
                        int defaultFlags = IIMService.Stub.DEFAULT_FLAGS;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendMessage(String from, String to, String subject, String text, int type, int reason, long time) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeString(from);
                    data.writeString(to);
                    data.writeString(subject);
                    data.writeString(text);
                    data.writeInt(type);
                    data.writeInt(reason);
                    // The long goes last, after the two ints.
                    data.writeLong(time);
                    if (!this.remote.transact(5, data, reply, 0)) {
                        int defaultFlags = IIMService.Stub.DEFAULT_FLAGS;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getFriendList(ITaskCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.remote.transact(35, data, reply, 0)) {
                        int defaultFlags = IIMService.Stub.DEFAULT_FLAGS;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, so writing this proxy's asBinder into another Parcel
                // forwards the original binder, not the proxy object.
                return this.remote;
            }

            @Override
            public void fetchHistory(String groupId, int limit, ITaskCallbackListGroupMsg callback, boolean sync, long since, long until, boolean filter) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeString(groupId);
                    data.writeInt(limit);
                    // The callback is the third field, ahead of the flags and longs, matching the
                    // Stub's read order for code 34.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    data.writeInt(sync ? 1 : 0);
                    // since is written before until. Swapping them here without changing the Stub
                    // would swap the range the service receives.
                    data.writeLong(since);
                    data.writeLong(until);
                    data.writeInt(filter ? 1 : 0);
                    if (!this.remote.transact(34, data, reply, 0)) {
                        int defaultFlags = IIMService.Stub.DEFAULT_FLAGS;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getStatusCode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    if (!this.remote.transact(16, data, reply, 0)) {
                        int defaultFlags = IIMService.Stub.DEFAULT_FLAGS;
                    }
                    reply.readException();
                    // Returns the int the Stub wrote after the header; for example, a stored
                    // statusCode of 3 comes back as 3.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendPrivateMessage(String groupId, String content, boolean encrypted, ITaskCallbackGroupMsg callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeString(groupId);
                    data.writeString(content);
                    data.writeInt(encrypted ? 1 : 0);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.remote.transact(3, data, reply, 0)) {
                        int defaultFlags = IIMService.Stub.DEFAULT_FLAGS;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void changePassword(String subject, String content, ITaskCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeString(subject);
                    data.writeString(content);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.remote.transact(41, data, reply, 0)) {
                        int defaultFlags = IIMService.Stub.DEFAULT_FLAGS;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendFriendRequest(String account, String code, ITaskCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeString(account);
                    // code goes in the second slot, which the Stub reads into a local named
                    // verifyCode.
                    data.writeString(code);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.remote.transact(36, data, reply, 0)) {
                        int defaultFlags = IIMService.Stub.DEFAULT_FLAGS;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void reportAbuse(String userId, String reason, boolean flag, ITaskCallback callback, String extra) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeString(userId);
                    data.writeString(reason);
                    data.writeInt(flag ? 1 : 0);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // extra follows the callback binder, matching the Stub's order for code 8.
                    data.writeString(extra);
                    if (!this.remote.transact(8, data, reply, 0)) {
                        int defaultFlags = IIMService.Stub.DEFAULT_FLAGS;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getBlockedList(ITaskCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.remote.transact(47, data, reply, 0)) {
                        int defaultFlags = IIMService.Stub.DEFAULT_FLAGS;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateGroup(Group group, String password, ITaskCallbackGroup callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    // Same presence-flag rule as updateGroupAdmin; a null group reaches createGroup as
                    // null.
                    if (group != null) {
                        data.writeInt(1);
                        group.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(password);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.remote.transact(44, data, reply, 0)) {
                        int defaultFlags = IIMService.Stub.DEFAULT_FLAGS;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setPrivacy(String userId, boolean allowFriendRequest, boolean showOnline, boolean showLocation) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeString(userId);
                    // The three flags are written in the order allowFriendRequest, showOnline,
                    // showLocation.
                    data.writeInt(allowFriendRequest ? 1 : 0);
                    data.writeInt(showOnline ? 1 : 0);
                    data.writeInt(showLocation ? 1 : 0);
                    if (!this.remote.transact(11, data, reply, 0)) {
                        int defaultFlags = IIMService.Stub.DEFAULT_FLAGS;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getGroupList(ITaskCallbackGroup callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.remote.transact(33, data, reply, 0)) {
                        int defaultFlags = IIMService.Stub.DEFAULT_FLAGS;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void uploadGroupPic(byte[] avatarBytes, ITaskCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeByteArray(avatarBytes);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.remote.transact(45, data, reply, 0)) {
                        int defaultFlags = IIMService.Stub.DEFAULT_FLAGS;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendGroupRecorder(String groupId, int messageId, String content, ITaskCallbackGroupMsg callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeString(groupId);
                    // messageId is written as an int here and in editGroupMessage, but as a String
                    // in sendGroupText and fetchGroupMessages.
                    data.writeInt(messageId);
                    data.writeString(content);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.remote.transact(29, data, reply, 0)) {
                        int defaultFlags = IIMService.Stub.DEFAULT_FLAGS;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void rateUser(String userId, String targetId, int status) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeString(userId);
                    data.writeString(targetId);
                    data.writeInt(status);
                    if (!this.remote.transact(9, data, reply, 0)) {
                        int defaultFlags = IIMService.Stub.DEFAULT_FLAGS;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void markRead(long time, boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    // The long precedes the flag, matching the Stub's readLong followed by
                    // readInt.
                    data.writeLong(time);
                    data.writeInt(enabled ? 1 : 0);
                    if (!this.remote.transact(13, data, reply, 0)) {
                        int defaultFlags = IIMService.Stub.DEFAULT_FLAGS;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setOnlineState(boolean enabled, ITaskCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeInt(enabled ? 1 : 0);
                    data.writeStrongBinder(callback.asBinder());
                    if (!this.remote.transact(26, data, reply, 0)) {
                        int defaultFlags = IIMService.Stub.DEFAULT_FLAGS;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void syncContacts(List<String> list, List<String> list2, ITaskCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    // writeStringList writes a count and each string, or a null marker for a null
                    // list. The Stub rebuilds each list with createStringArrayList.
                    data.writeStringList(list);
                    data.writeStringList(list2);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.remote.transact(23, data, reply, 0)) {
                        int defaultFlags = IIMService.Stub.DEFAULT_FLAGS;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void fetchGroupMessages(String groupId, String messageId, ITaskCallbackGroupMsg callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeString(groupId);
                    // messageId is written as a string for code 31, as for code 30.
                    data.writeString(messageId);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.remote.transact(31, data, reply, 0)) {
                        int defaultFlags = IIMService.Stub.DEFAULT_FLAGS;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getGroupMembers(int offset, int limit, ITaskCallbackGroup callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeInt(offset);
                    data.writeInt(limit);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.remote.transact(32, data, reply, 0)) {
                        int defaultFlags = IIMService.Stub.DEFAULT_FLAGS;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void editGroupMessage(String groupId, int messageId, String content, ITaskCallbackGroupMsg callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeString(groupId);
                    // messageId is written as an int for code 42, as for code 29.
                    data.writeInt(messageId);
                    data.writeString(content);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.remote.transact(42, data, reply, 0)) {
                        int defaultFlags = IIMService.Stub.DEFAULT_FLAGS;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void acceptFriendRequest(String userId, String alias, ITaskCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeString(userId);
                    data.writeString(alias);
                    // callback must not be null here, because it is dereferenced directly;
                    // handleGroupApply accepts null for the same arguments.
                    data.writeStrongBinder(callback.asBinder());
                    if (!this.remote.transact(19, data, reply, 0)) {
                        int defaultFlags = IIMService.Stub.DEFAULT_FLAGS;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void handleGroupApply(String userId, String alias, ITaskCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeString(userId);
                    data.writeString(alias);
                    // A null callback is written as a null binder instead of being dereferenced.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.remote.transact(20, data, reply, 0)) {
                        int defaultFlags = IIMService.Stub.DEFAULT_FLAGS;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

    }

    /**
     * No-op implementation. Void calls do nothing, loadAvatar returns null, fetchGiftLarge and
     * getStatusCode return 0, and asBinder returns null, so writing it into a Parcel sends a
     * null binder.
     */
    class Default implements IIMService {
        /**
         * Default extends no Binder, so it never receives transactions and serves only code in the
         * same process. Its methods drop the throws clause, which Java allows for overrides, so
         * code that holds a Default directly need not catch RemoteException.
         */
        @Override
        public void setHideLocation(boolean active) {
        }

        @Override
        public void reportUser(String userId, int state) {
        }

        @Override
        public void disconnect() {
        }

        /**
         * Callbacks passed to Default methods are never invoked, so a caller that waits on one is
         * not notified.
         */
        @Override
        public void sendGroupText(String groupId, String messageId, ITaskCallbackGroupMsg callback) {
        }

        @Override
        public void updateProfile(int type, String account, String password, boolean autoLogin, ITaskCallback callback, String deviceId, String version, String language, int versionCode, MyLocation location, String country, String model, String osVersion, String token, String referrer, long time) {
        }

        @Override
        public void sendVideo(String keyword, int page, String country, boolean nearby, boolean open, boolean featured, ITaskCallback callback) {
        }

        @Override
        public void sendFile(String userId, String value, int type, boolean enabled, boolean notify, ITaskCallback callback) {
        }

        @Override
        public void verifyAndResend(int state, String statusMessage) {
        }

        @Override
        public void updateGroupAdmin(Group group, int joinMode, String invitePass, String joinMessage, ITaskCallbackGroup callback) {
        }

        @Override
        public void sendText(String userId, String value, boolean enabled, boolean notify) {
        }

        @Override
        public byte[] loadAvatar(String key) {
            return null;
        }

        @Override
        public void postStatus(String userId, String title, String content, long time, MyLocation location, ITaskCallback callback) {
        }

        /**
         * Unlike the Stub path for code 4, this leaves RouletteService.currentLocation unchanged.
         */
        @Override
        public void reportLocation(MyLocation location) {
        }

        @Override
        public int fetchGiftLarge(String key) {
            return 0;
        }

        @Override
        public void addFriend(String userId, String phoneNumber, String alias, ITaskCallback callback) {
        }

        @Override
        public void signUp(boolean create, String account, String password, boolean remember, ITaskCallback callback, String extra) {
        }

        @Override
        public void updateSettings(int page, String keyword, boolean online, boolean nearby, boolean withPhoto, ITaskCallback callback) {
        }

        @Override
        public void uploadPhoto(String userId) {
        }

        @Override
        public void createGroup(String name, String gender, String birthday, String region, String intro, ITaskCallback callback) {
        }

        @Override
        public void removeFriend(String userId) {
        }

        @Override
        public void downloadFile(String userId, String title, String content, ITaskCallback callback) {
        }

        @Override
        public void uploadVerificationPhoto(byte[] bytes, ITaskCallback callback) {
        }

        @Override
        public void checkUsername(String userName, ITaskCallback callback) {
        }

        @Override
        public void relogin(ITaskCallback callback) {
        }

        @Override
        public void sendMessage(String from, String to, String subject, String text, int type, int reason, long time) {
        }

        @Override
        public void getFriendList(ITaskCallback callback) {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void fetchHistory(String groupId, int limit, ITaskCallbackListGroupMsg callback, boolean sync, long since, long until, boolean filter) {
        }

        @Override
        public int getStatusCode() {
            return 0;
        }

        @Override
        public void sendPrivateMessage(String groupId, String content, boolean encrypted, ITaskCallbackGroupMsg callback) {
        }

        @Override
        public void changePassword(String subject, String content, ITaskCallback callback) {
        }

        @Override
        public void sendFriendRequest(String account, String code, ITaskCallback callback) {
        }

        @Override
        public void reportAbuse(String userId, String reason, boolean flag, ITaskCallback callback, String extra) {
        }

        @Override
        public void getBlockedList(ITaskCallback callback) {
        }

        @Override
        public void updateGroup(Group group, String password, ITaskCallbackGroup callback) {
        }

        @Override
        public void setPrivacy(String userId, boolean allowFriendRequest, boolean showOnline, boolean showLocation) {
        }

        @Override
        public void getGroupList(ITaskCallbackGroup callback) {
        }

        @Override
        public void uploadGroupPic(byte[] avatarBytes, ITaskCallback callback) {
        }

        @Override
        public void sendGroupRecorder(String groupId, int messageId, String content, ITaskCallbackGroupMsg callback) {
        }

        @Override
        public void rateUser(String userId, String targetId, int status) {
        }

        @Override
        public void markRead(long time, boolean enabled) {
        }

        @Override
        public void setOnlineState(boolean enabled, ITaskCallback callback) {
        }

        @Override
        public void syncContacts(List<String> list, List<String> list2, ITaskCallback callback) {
        }

        @Override
        public void fetchGroupMessages(String groupId, String messageId, ITaskCallbackGroupMsg callback) {
        }

        @Override
        public void getGroupMembers(int offset, int limit, ITaskCallbackGroup callback) {
        }

        @Override
        public void editGroupMessage(String groupId, int messageId, String content, ITaskCallbackGroupMsg callback) {
        }

        @Override
        public void acceptFriendRequest(String userId, String alias, ITaskCallback callback) {
        }

        @Override
        public void handleGroupApply(String userId, String alias, ITaskCallback callback) {
        }
    }

}
