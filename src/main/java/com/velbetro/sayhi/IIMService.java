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
 * Binder interface to the IM service. Each method has a fixed transaction code, shared by
 * Stub.onTransact and Stub.Proxy and listed on the methods below.
 */
public interface IIMService extends IInterface {

    /**
     * Transaction 17; the flag travels as an int, 1 for true.
     */
    void setActive(boolean active) throws RemoteException;

    /**
     * Transaction 48.
     */
    void setUserState(String userId, int state) throws RemoteException;

    /**
     * Transaction 18; nothing is sent beyond the interface token.
     */
    void refresh() throws RemoteException;

    /**
     * Transaction 30; messageId is a String here, unlike in postGroupMessage and editGroupMessage.
     */
    void deleteGroupMessage(String groupId, String messageId, ITaskCallbackGroupMsg callback) throws RemoteException;

    /**
     * Transaction 7. The sixteen arguments go on the wire in this exact order, and location is
     * preceded by a presence int.
     */
    void login(int type, String account, String password, boolean autoLogin, ITaskCallback callback, String deviceId, String version, String language, int versionCode, MyLocation location, String country, String model, String osVersion, String token, String referrer, long time) throws RemoteException;

    /**
     * Transaction 46; the callback is the last field.
     */
    void searchGroups(String keyword, int page, String country, boolean nearby, boolean open, boolean featured, ITaskCallback callback) throws RemoteException;

    /**
     * Transaction 2.
     */
    void requestUserAction(String userId, String value, int type, boolean enabled, boolean notify, ITaskCallback callback) throws RemoteException;

    /**
     * Transaction 12.
     */
    void setStatusMessage(int state, String statusMessage) throws RemoteException;

    /**
     * Transaction 43; a null group is sent as a 0 presence flag and reaches the service as null.
     */
    void joinGroup(Group group, int joinMode, String invitePass, String joinMessage, ITaskCallbackGroup callback) throws RemoteException;

    /**
     * Transaction 1; same leading arguments as requestUserAction, but with no type and no
     * callback.
     */
    void updateUserFlags(String userId, String value, boolean enabled, boolean notify) throws RemoteException;

    /**
     * Transaction 14; the only call that returns an array, and a null one round-trips as null.
     */
    byte[] fetchData(String key) throws RemoteException;

    /**
     * Transaction 40; location is optional and is sent after time.
     */
    void publishPost(String userId, String title, String content, long time, MyLocation location, ITaskCallback callback) throws RemoteException;

    /**
     * Transaction 4; on the service side the location, null included, replaces
     * RouletteService.currentLocation before applyLocation runs.
     */
    void updateLocation(MyLocation location) throws RemoteException;

    /**
     * Transaction 15; the count is read after the exception header.
     */
    int queryCount(String key) throws RemoteException;

    /**
     * Transaction 38.
     */
    void bindPhoneNumber(String userId, String phoneNumber, String alias, ITaskCallback callback) throws RemoteException;

    /**
     * Transaction 6; the callback is written before extra.
     */
    void submitAccountRequest(boolean create, String account, String password, boolean remember, ITaskCallback callback, String extra) throws RemoteException;

    /**
     * Transaction 10; on the Proxy path the callback must not be null.
     */
    void searchUsers(int page, String keyword, boolean online, boolean nearby, boolean withPhoto, ITaskCallback callback) throws RemoteException;

    /**
     * Transaction 22.
     */
    void openUser(String userId) throws RemoteException;

    /**
     * Transaction 28.
     */
    void updateProfile(String name, String gender, String birthday, String region, String intro, ITaskCallback callback) throws RemoteException;

    /**
     * Transaction 21.
     */
    void deleteUser(String userId) throws RemoteException;

    /**
     * Transaction 39.
     */
    void submitDetails(String userId, String title, String content, ITaskCallback callback) throws RemoteException;

    /**
     * Transaction 25; the bytes are copied into the Parcel whole.
     */
    void uploadPhoto(byte[] bytes, ITaskCallback callback) throws RemoteException;

    /**
     * Transaction 37.
     */
    void lookupUser(String userName, ITaskCallback callback) throws RemoteException;

    /**
     * Transaction 27.
     */
    void loadProfile(ITaskCallback callback) throws RemoteException;

    /**
     * Transaction 5; the long time is the last field.
     */
    void reportMessage(String from, String to, String subject, String text, int type, int reason, long time) throws RemoteException;

    /**
     * Transaction 35.
     */
    void loadContacts(ITaskCallback callback) throws RemoteException;

    /**
     * Transaction 34; the callback is the third field, ahead of the flag and the two longs.
     */
    void loadGroupMessages(String groupId, int limit, ITaskCallbackListGroupMsg callback, boolean sync, long since, long until, boolean filter) throws RemoteException;

    /**
     * Transaction 16; the service answers from its serviceState field.
     */
    int getServiceState() throws RemoteException;

    /**
     * Transaction 3.
     */
    void sendGroupMessage(String groupId, String content, boolean encrypted, ITaskCallbackGroupMsg callback) throws RemoteException;

    /**
     * Transaction 41.
     */
    void sendFeedback(String subject, String content, ITaskCallback callback) throws RemoteException;

    /**
     * Transaction 36.
     */
    void verifyAccount(String account, String code, ITaskCallback callback) throws RemoteException;

    /**
     * Transaction 8; extra is the last field, after the callback.
     */
    void sendUserRequest(String userId, String reason, boolean flag, ITaskCallback callback, String extra) throws RemoteException;

    /**
     * Transaction 47.
     */
    void loadSettings(ITaskCallback callback) throws RemoteException;

    /**
     * Transaction 44; the group is optional.
     */
    void createGroup(Group group, String password, ITaskCallbackGroup callback) throws RemoteException;

    /**
     * Transaction 11; three flags, each sent as an int.
     */
    void updatePrivacy(String userId, boolean allowFriendRequest, boolean showOnline, boolean showLocation) throws RemoteException;

    /**
     * Transaction 33.
     */
    void loadMyGroups(ITaskCallbackGroup callback) throws RemoteException;

    /**
     * Transaction 45.
     */
    void uploadAvatar(byte[] avatarBytes, ITaskCallback callback) throws RemoteException;

    /**
     * Transaction 29; messageId is an int.
     */
    void postGroupMessage(String groupId, int messageId, String content, ITaskCallbackGroupMsg callback) throws RemoteException;

    /**
     * Transaction 9.
     */
    void updateUserStatus(String userId, String targetId, int status) throws RemoteException;

    /**
     * Transaction 13; the long is written before the flag.
     */
    void setTimeOption(long time, boolean enabled) throws RemoteException;

    /**
     * Transaction 26; on the Proxy path the callback must not be null.
     */
    void toggleOption(boolean enabled, ITaskCallback callback) throws RemoteException;

    /**
     * Transaction 23; either list may be null.
     */
    void syncLists(List<String> list, List<String> list2, ITaskCallback callback) throws RemoteException;

    /**
     * Transaction 31; messageId is a String.
     */
    void fetchGroupMessage(String groupId, String messageId, ITaskCallbackGroupMsg callback) throws RemoteException;

    /**
     * Transaction 32.
     */
    void listGroups(int offset, int limit, ITaskCallbackGroup callback) throws RemoteException;

    /**
     * Transaction 42; messageId is an int.
     */
    void editGroupMessage(String groupId, int messageId, String content, ITaskCallbackGroupMsg callback) throws RemoteException;

    /**
     * Transaction 19; on the Proxy path the callback must not be null.
     */
    void setUserAlias(String userId, String alias, ITaskCallback callback) throws RemoteException;

    /**
     * Transaction 20; same arguments as setUserAlias, but a null callback is allowed.
     */
    void updateUserAlias(String userId, String alias, ITaskCallback callback) throws RemoteException;

    /**
     * Service-side base. onTransact checks the interface token, unpacks the arguments for each
     * transaction code and calls the matching ServiceStub method. The codes here and in Proxy must
     * change together.
     */
    abstract class Stub extends Binder implements IIMService {

        public static final int DEFAULT_FLAGS = 0;

        /**
         * Registering the descriptor lets queryLocalInterface return this object to callers in the
         * same process, which is what lets asInterface skip the Proxy for them.
         */
        public Stub() {
            this.attachInterface(this, "com.velbetro.sayhi.IIMService");
        }

        /**
         * Turns a binder into an IIMService. A null binder gives null. A binder owned by this
         * process gives the local object, so calls are direct Java calls with no Parcel in
         * between. Any other binder is wrapped in a Proxy.
         */
        public static IIMService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface("com.velbetro.sayhi.IIMService");
            // The instanceof test also rejects a local object registered under this descriptor
            // that does not implement IIMService; such a binder is proxied instead.
            return (iInterface != null && iInterface instanceof IIMService ? (IIMService) iInterface : new Proxy(binder));
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // This is the framework's interface-query code (IBinder.INTERFACE_TRANSACTION). It is
            // handled before the switch and answered with the descriptor alone. There is no
            // enforceInterface call and no exception header, unlike every other reply.
            if (code == 1598968902) {
                reply.writeString("com.velbetro.sayhi.IIMService");
                return true;
            }
            // Each case must read its arguments in exactly the order, and with the same types,
            // that the matching Proxy method writes them. A Parcel has no field names, so swapping
            // two writes or two reads shifts every later value. Booleans travel as ints, where any
            // non-zero value is true. Nullable Parcelables travel as a 1/0 presence int, and the
            // body follows only after a 1. Every dispatch casts this to ServiceStub, so only a
            // ServiceStub can serve these calls; any other Stub subclass fails the cast on its
            // first transaction.
            switch (code) {
                case 1: {
                    // Throws if the caller's interface token is not this descriptor, before any
                    // argument is read.
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    String userId = data.readString();
                    String value = data.readString();
                    boolean enabled = data.readInt() != 0;
                    boolean notify = data.readInt() != 0;
                    ((ServiceStub) this).updateUserFlags(userId, value, enabled, notify);
                    // Every void call still writes the no-exception header, because Proxy calls
                    // readException on every reply.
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
                    // A null binder yields a null callback, and the ServiceStub method receives it
                    // as is.
                    ITaskCallback callback = ITaskCallback.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).requestUserAction(userId, value, type, enabled, notify, callback);
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    String groupId = data.readString();
                    String content = data.readString();
                    boolean encrypted = data.readInt() != 0;
                    ITaskCallbackGroupMsg callback = ITaskCallbackGroupMsg.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).sendGroupMessage(groupId, content, encrypted, callback);
                    reply.writeNoException();
                    return true;
                }
                case 4: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    // A 0 presence flag leaves location null, and null is still stored and passed
                    // on. So updateLocation(null) sets RouletteService.currentLocation to null.
                    // Unlike code 24, there is no check on city or country here.
                    MyLocation location = null;
                    if (data.readInt() != 0) {
                        location = MyLocation.CREATOR.createFromParcel(data);
                    }
                    // This case does its work inline rather than calling updateLocation on the
                    // stub.
                    ServiceStub stub = (ServiceStub) this;
                    // The shared static is assigned before applyLocation is called. Keep that
                    // order if applyLocation, or anything it starts, reads the field.
                    RouletteService.currentLocation = location;
                    stub.applyLocation(location);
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
                    long time = data.readLong();
                    ((ServiceStub) this).reportMessage(from, to, subject, text, type, reason, time);
                    reply.writeNoException();
                    return true;
                }
                case 6: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    boolean create = data.readInt() != 0;
                    String account = data.readString();
                    String password = data.readString();
                    boolean remember = data.readInt() != 0;
                    ITaskCallback callback = ITaskCallback.Stub.asInterface(data.readStrongBinder());
                    String extra = data.readString();
                    ((ServiceStub) this).submitAccountRequest(create, account, password, remember, callback, extra);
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
                    // The presence int decides whether a MyLocation body follows. country is read
                    // right after, so the writer must skip the body entirely when it sends 0.
                    MyLocation location = data.readInt() != 0 ? MyLocation.CREATOR.createFromParcel(data) : null;
                    String country = data.readString();
                    String model = data.readString();
                    String osVersion = data.readString();
                    String token = data.readString();
                    String referrer = data.readString();
                    long time = data.readLong();
                    ((ServiceStub) this).login(type, account, password, autoLogin, callback, deviceId, version, language, versionCode, location, country, model, osVersion, token, referrer, time);
                    reply.writeNoException();
                    return true;
                }
                case 8: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    String userId = data.readString();
                    String reason = data.readString();
                    boolean flag = data.readInt() != 0;
                    ITaskCallback callback = ITaskCallback.Stub.asInterface(data.readStrongBinder());
                    String extra = data.readString();
                    ((ServiceStub) this).sendUserRequest(userId, reason, flag, callback, extra);
                    reply.writeNoException();
                    return true;
                }
                case 9: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    String userId = data.readString();
                    String targetId = data.readString();
                    int status = data.readInt();
                    ((ServiceStub) this).updateUserStatus(userId, targetId, status);
                    reply.writeNoException();
                    return true;
                }
                case 10: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    int page = data.readInt();
                    String keyword = data.readString();
                    boolean online = data.readInt() != 0;
                    boolean nearby = data.readInt() != 0;
                    boolean withPhoto = data.readInt() != 0;
                    ITaskCallback callback = ITaskCallback.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).searchUsers(page, keyword, online, nearby, withPhoto, callback);
                    reply.writeNoException();
                    return true;
                }
                case 11: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    String userId = data.readString();
                    boolean allowFriendRequest = data.readInt() != 0;
                    boolean showOnline = data.readInt() != 0;
                    boolean showLocation = data.readInt() != 0;
                    ((ServiceStub) this).updatePrivacy(userId, allowFriendRequest, showOnline, showLocation);
                    reply.writeNoException();
                    return true;
                }
                case 12: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    int state = data.readInt();
                    String statusMessage = data.readString();
                    ((ServiceStub) this).setStatusMessage(state, statusMessage);
                    reply.writeNoException();
                    return true;
                }
                case 13: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    long time = data.readLong();
                    boolean enabled = data.readInt() != 0;
                    ((ServiceStub) this).setTimeOption(time, enabled);
                    reply.writeNoException();
                    return true;
                }
                case 14: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    String key = data.readString();
                    byte[] result = ((ServiceStub) this).fetchData(key);
                    reply.writeNoException();
                    // Written after the exception header. A null result goes out as a null array,
                    // and Proxy.fetchData returns null for it.
                    reply.writeByteArray(result);
                    return true;
                }
                case 15: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    String key = data.readString();
                    int count = ((ServiceStub) this).queryCount(key);
                    reply.writeNoException();
                    // The count follows the exception header; Proxy.queryCount reads the header
                    // first and then this int.
                    reply.writeInt(count);
                    return true;
                }
                case 16: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    // Reads the serviceState field directly instead of calling getServiceState().
                    // The int is written after writeNoException, which is the order
                    // Proxy.getServiceState reads back.
                    int state = ((ServiceStub) this).serviceState;
                    reply.writeNoException();
                    reply.writeInt(state);
                    return true;
                }
                case 17: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    boolean active = data.readInt() != 0;
                    ((ServiceStub) this).setActive(active);
                    reply.writeNoException();
                    return true;
                }
                case 18: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    ((ServiceStub) this).refresh();
                    reply.writeNoException();
                    return true;
                }
                case 19: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    String userId = data.readString();
                    String alias = data.readString();
                    ITaskCallback callback = ITaskCallback.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).setUserAlias(userId, alias, callback);
                    reply.writeNoException();
                    return true;
                }
                case 20: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    String userId = data.readString();
                    String alias = data.readString();
                    ITaskCallback callback = ITaskCallback.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).updateUserAlias(userId, alias, callback);
                    reply.writeNoException();
                    return true;
                }
                case 21: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    String userId = data.readString();
                    ((ServiceStub) this).deleteUser(userId);
                    reply.writeNoException();
                    return true;
                }
                case 22: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    String userId = data.readString();
                    ((ServiceStub) this).openUser(userId);
                    reply.writeNoException();
                    return true;
                }
                case 23: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    // A list written as null by writeStringList comes back as null, not as an
                    // empty list. Each list is read in full before the binder.
                    ArrayList<String> list = data.createStringArrayList();
                    ArrayList<String> list2 = data.createStringArrayList();
                    ITaskCallback callback = ITaskCallback.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).syncLists(list, list2, callback);
                    reply.writeNoException();
                    return true;
                }
                case 24: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    // Reads the same presence-flagged MyLocation as code 4, but only
                    // RouletteService.currentLocation can change. Nothing on the stub is called
                    // and the reply carries no result.
                    MyLocation location = null;
                    if (data.readInt() != 0) {
                        location = MyLocation.CREATOR.createFromParcel(data);
                    }
                    // Only a location with both names filled in replaces the current one
                    if (location != null) {
                        String city = location.city;
                        // An empty string counts the same as null. A location with city "A" and
                        // country "" is dropped, and the previous location stays in place.
                        if (city != null && city.length() > 0) {
                            String country = location.country;
                            if (country != null && country.length() > 0) {
                                RouletteService.currentLocation = location;
                            }
                        }
                    }
                    reply.writeNoException();
                    return true;
                }
                case 25: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    // A null array round-trips as null, and an empty array stays empty;
                    // uploadPhoto must accept either.
                    byte[] bytes = data.createByteArray();
                    ITaskCallback callback = ITaskCallback.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).uploadPhoto(bytes, callback);
                    reply.writeNoException();
                    return true;
                }
                case 26: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    boolean enabled = data.readInt() != 0;
                    ITaskCallback callback = ITaskCallback.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).toggleOption(enabled, callback);
                    reply.writeNoException();
                    return true;
                }
                case 27: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    ITaskCallback callback = ITaskCallback.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).loadProfile(callback);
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
                    ((ServiceStub) this).updateProfile(name, gender, birthday, region, intro, callback);
                    reply.writeNoException();
                    return true;
                }
                case 29: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    String groupId = data.readString();
                    int messageId = data.readInt();
                    String content = data.readString();
                    ITaskCallbackGroupMsg callback = ITaskCallbackGroupMsg.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).postGroupMessage(groupId, messageId, content, callback);
                    reply.writeNoException();
                    return true;
                }
                case 30: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    String groupId = data.readString();
                    String messageId = data.readString();
                    ITaskCallbackGroupMsg callback = ITaskCallbackGroupMsg.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).deleteGroupMessage(groupId, messageId, callback);
                    reply.writeNoException();
                    return true;
                }
                case 31: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    String groupId = data.readString();
                    String messageId = data.readString();
                    ITaskCallbackGroupMsg callback = ITaskCallbackGroupMsg.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).fetchGroupMessage(groupId, messageId, callback);
                    reply.writeNoException();
                    return true;
                }
                case 32: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    int offset = data.readInt();
                    int limit = data.readInt();
                    ITaskCallbackGroup callback = ITaskCallbackGroup.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).listGroups(offset, limit, callback);
                    reply.writeNoException();
                    return true;
                }
                case 33: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    ITaskCallbackGroup callback = ITaskCallbackGroup.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).loadMyGroups(callback);
                    reply.writeNoException();
                    return true;
                }
                case 34: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    String groupId = data.readString();
                    int limit = data.readInt();
                    // Resolved by hand rather than through
                    // ITaskCallbackListGroupMsg.Stub.asInterface, with the same outcome. A null
                    // binder gives a null callback, a binder from this process yields the local
                    // object, and any other binder is wrapped in a Proxy. If this descriptor
                    // string ever differs from the one that interface's Stub attaches, a
                    // same-process callback is wrapped in a Proxy instead of being called
                    // directly.
                    IBinder listBinder = data.readStrongBinder();
                    ITaskCallbackListGroupMsg callback = null;
                    if (listBinder != null) {
                        IInterface local = listBinder.queryLocalInterface("com.velbetro.sayhi.ITaskCallbackListGroupMsg");
                        callback = local != null && local instanceof ITaskCallbackListGroupMsg
                                ? (ITaskCallbackListGroupMsg) local
                                : new ITaskCallbackListGroupMsg.Stub.Proxy(listBinder);
                    }
                    // These fields come after the binder because Proxy.loadGroupMessages writes
                    // the callback third, ahead of the flags and the two longs.
                    boolean sync = data.readInt() != 0;
                    long since = data.readLong();
                    long until = data.readLong();
                    boolean filter = data.readInt() != 0;
                    ((ServiceStub) this).loadGroupMessages(groupId, limit, callback, sync, since, until, filter);
                    reply.writeNoException();
                    return true;
                }
                case 35: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    ITaskCallback callback = ITaskCallback.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).loadContacts(callback);
                    reply.writeNoException();
                    return true;
                }
                case 36: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    String account = data.readString();
                    String verifyCode = data.readString();
                    ITaskCallback callback = ITaskCallback.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).verifyAccount(account, verifyCode, callback);
                    reply.writeNoException();
                    return true;
                }
                case 37: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    String userName = data.readString();
                    ITaskCallback callback = ITaskCallback.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).lookupUser(userName, callback);
                    reply.writeNoException();
                    return true;
                }
                case 38: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    String userId = data.readString();
                    String phoneNumber = data.readString();
                    String alias = data.readString();
                    ITaskCallback callback = ITaskCallback.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).bindPhoneNumber(userId, phoneNumber, alias, callback);
                    reply.writeNoException();
                    return true;
                }
                case 39: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    String userId = data.readString();
                    String title = data.readString();
                    String content = data.readString();
                    ITaskCallback callback = ITaskCallback.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).submitDetails(userId, title, content, callback);
                    reply.writeNoException();
                    return true;
                }
                case 40: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    String userId = data.readString();
                    String title = data.readString();
                    String content = data.readString();
                    long time = data.readLong();
                    MyLocation location = data.readInt() != 0 ? MyLocation.CREATOR.createFromParcel(data) : null;
                    ITaskCallback callback = ITaskCallback.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).publishPost(userId, title, content, time, location, callback);
                    reply.writeNoException();
                    return true;
                }
                case 41: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    String subject = data.readString();
                    String content = data.readString();
                    ITaskCallback callback = ITaskCallback.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).sendFeedback(subject, content, callback);
                    reply.writeNoException();
                    return true;
                }
                case 42: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    String groupId = data.readString();
                    int messageId = data.readInt();
                    String content = data.readString();
                    ITaskCallbackGroupMsg callback = ITaskCallbackGroupMsg.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).editGroupMessage(groupId, messageId, content, callback);
                    reply.writeNoException();
                    return true;
                }
                case 43: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    // A 0 flag gives a null Group, which is passed to joinGroup as is.
                    Group groupObj = data.readInt() != 0 ? Group.CREATOR.createFromParcel(data) : null;
                    int joinMode = data.readInt();
                    String invitePass = data.readString();
                    String joinMessage = data.readString();
                    ITaskCallbackGroup callback = ITaskCallbackGroup.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).joinGroup(groupObj, joinMode, invitePass, joinMessage, callback);
                    reply.writeNoException();
                    return true;
                }
                case 44: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    // Same presence-flag rule as code 43; createGroup can receive a null group.
                    Group group = data.readInt() != 0 ? Group.CREATOR.createFromParcel(data) : null;
                    String password = data.readString();
                    ITaskCallbackGroup callback = ITaskCallbackGroup.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).createGroup(group, password, callback);
                    reply.writeNoException();
                    return true;
                }
                case 45: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    byte[] avatarBytes = data.createByteArray();
                    ITaskCallback callback = ITaskCallback.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).uploadAvatar(avatarBytes, callback);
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
                    boolean featured = data.readInt() != 0;
                    ITaskCallback callback = ITaskCallback.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).searchGroups(keyword, page, country, nearby, open, featured, callback);
                    reply.writeNoException();
                    return true;
                }
                case 47: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    ITaskCallback callback = ITaskCallback.Stub.asInterface(data.readStrongBinder());
                    ((ServiceStub) this).loadSettings(callback);
                    reply.writeNoException();
                    return true;
                }
                case 48: {
                    data.enforceInterface("com.velbetro.sayhi.IIMService");
                    String userId = data.readString();
                    int state = data.readInt();
                    ((ServiceStub) this).setUserState(userId, state);
                    reply.writeNoException();
                    return true;
                }
                // Unknown codes go to Binder.onTransact, which handles the framework's own
                // transaction codes and returns false for the rest.
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Client side, used when the service lives in another process. Each call packs its
         * arguments into a Parcel, sends them with the code that onTransact switches on, and
         * rethrows any exception the service reported.
         */
        private static class Proxy implements IIMService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void setActive(boolean active) throws RemoteException {
                // Both parcels come from the shared pool and are returned in finally, so they are
                // recycled even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must be written first, because onTransact's enforceInterface
                    // checks it before any argument is read.
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeInt(active ? 1 : 0);
                    // Flags 0 make this a blocking two-way call that returns once the service has
                    // written the reply.
                    if (!this.remote.transact(17, data, reply, 0)) {
                        int defaultFlags = IIMService.Stub.DEFAULT_FLAGS;
                    }
                    // Rethrows an exception the service side reported. It must run before any
                    // result is read from reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setUserState(String userId, int state) throws RemoteException {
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
            public void refresh() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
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
            public void deleteGroupMessage(String groupId, String messageId, ITaskCallbackGroupMsg callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeString(groupId);
                    data.writeString(messageId);
                    // A null callback is sent as a null binder, and on the service side
                    // asInterface turns it back into null.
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
            public void login(int type, String account, String password, boolean autoLogin, ITaskCallback callback, String deviceId, String version, String language, int versionCode, MyLocation location, String country, String model, String osVersion, String token, String referrer, long time) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeInt(type);
                    data.writeString(account);
                    data.writeString(password);
                    data.writeInt(autoLogin ? 1 : 0);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    data.writeString(deviceId);
                    data.writeString(version);
                    data.writeString(language);
                    data.writeInt(versionCode);
                    // Presence flag: 1 followed by the body, or 0 alone. onTransact code 7 reads
                    // the flag and parses a body only when it is non-zero.
                    if (location != null) {
                        data.writeInt(1);
                        location.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(country);
                    data.writeString(model);
                    data.writeString(osVersion);
                    data.writeString(token);
                    data.writeString(referrer);
                    // time is the last field. Adding a field after it means adding the matching
                    // read after readLong in case 7.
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
            public void searchGroups(String keyword, int page, String country, boolean nearby, boolean open, boolean featured, ITaskCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeString(keyword);
                    data.writeInt(page);
                    data.writeString(country);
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
            public void requestUserAction(String userId, String value, int type, boolean enabled, boolean notify, ITaskCallback callback) throws RemoteException {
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
            public void setStatusMessage(int state, String statusMessage) throws RemoteException {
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
            public void joinGroup(Group group, int joinMode, String invitePass, String joinMessage, ITaskCallbackGroup callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    // A null group is sent as 0 with no body, and joinGroup on the service side
                    // receives null.
                    if (group != null) {
                        data.writeInt(1);
                        group.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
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
            public void updateUserFlags(String userId, String value, boolean enabled, boolean notify) throws RemoteException {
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
            public byte[] fetchData(String key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeString(key);
                    if (!this.remote.transact(14, data, reply, 0)) {
                        int defaultFlags = IIMService.Stub.DEFAULT_FLAGS;
                    }
                    reply.readException();
                    // Read only after readException; a null array sent by the service comes back
                    // as null.
                    return reply.createByteArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void publishPost(String userId, String title, String content, long time, MyLocation location, ITaskCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeString(userId);
                    data.writeString(title);
                    data.writeString(content);
                    data.writeLong(time);
                    // location is optional and sits between time and the callback, which is the
                    // order case 40 reads.
                    if (location != null) {
                        data.writeInt(1);
                        location.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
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
            public void updateLocation(MyLocation location) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    // A null location is sent as 0 alone, and the service then stores null as the
                    // current location.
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
            public int queryCount(String key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeString(key);
                    if (!this.remote.transact(15, data, reply, 0)) {
                        int defaultFlags = IIMService.Stub.DEFAULT_FLAGS;
                    }
                    reply.readException();
                    // The int follows the exception header that case 15 writes.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void bindPhoneNumber(String userId, String phoneNumber, String alias, ITaskCallback callback) throws RemoteException {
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
            public void submitAccountRequest(boolean create, String account, String password, boolean remember, ITaskCallback callback, String extra) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeInt(create ? 1 : 0);
                    data.writeString(account);
                    data.writeString(password);
                    data.writeInt(remember ? 1 : 0);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // extra is written after the callback, so it is the last field case 6 reads.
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
            public void searchUsers(int page, String keyword, boolean online, boolean nearby, boolean withPhoto, ITaskCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeInt(page);
                    data.writeString(keyword);
                    data.writeInt(online ? 1 : 0);
                    data.writeInt(nearby ? 1 : 0);
                    data.writeInt(withPhoto ? 1 : 0);
                    // callback is dereferenced here without a null check, so callers must pass a
                    // non-null callback.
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
            public void openUser(String userId) throws RemoteException {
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
            public void updateProfile(String name, String gender, String birthday, String region, String intro, ITaskCallback callback) throws RemoteException {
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
            public void deleteUser(String userId) throws RemoteException {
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
            public void submitDetails(String userId, String title, String content, ITaskCallback callback) throws RemoteException {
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
            public void uploadPhoto(byte[] bytes, ITaskCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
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
            public void lookupUser(String userName, ITaskCallback callback) throws RemoteException {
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
            public void loadProfile(ITaskCallback callback) throws RemoteException {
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
            public void reportMessage(String from, String to, String subject, String text, int type, int reason, long time) throws RemoteException {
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
            public void loadContacts(ITaskCallback callback) throws RemoteException {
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
                // Returns the remote binder, so passing this proxy on hands over the service's
                // binder itself, not a new wrapper.
                return this.remote;
            }

            @Override
            public void loadGroupMessages(String groupId, int limit, ITaskCallbackListGroupMsg callback, boolean sync, long since, long until, boolean filter) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeString(groupId);
                    data.writeInt(limit);
                    // The binder sits between limit and sync; case 34 reads it at the same
                    // position.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    data.writeInt(sync ? 1 : 0);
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
            public int getServiceState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    if (!this.remote.transact(16, data, reply, 0)) {
                        int defaultFlags = IIMService.Stub.DEFAULT_FLAGS;
                    }
                    reply.readException();
                    // Matches the int that case 16 writes after the exception header.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendGroupMessage(String groupId, String content, boolean encrypted, ITaskCallbackGroupMsg callback) throws RemoteException {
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
            public void sendFeedback(String subject, String content, ITaskCallback callback) throws RemoteException {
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
            public void verifyAccount(String account, String code, ITaskCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeString(account);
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
            public void sendUserRequest(String userId, String reason, boolean flag, ITaskCallback callback, String extra) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeString(userId);
                    data.writeString(reason);
                    data.writeInt(flag ? 1 : 0);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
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
            public void loadSettings(ITaskCallback callback) throws RemoteException {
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
            public void createGroup(Group group, String password, ITaskCallbackGroup callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    // Same presence-flag rule as joinGroup; a null group reaches createGroup as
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
            public void updatePrivacy(String userId, boolean allowFriendRequest, boolean showOnline, boolean showLocation) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeString(userId);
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
            public void loadMyGroups(ITaskCallbackGroup callback) throws RemoteException {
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
            public void uploadAvatar(byte[] avatarBytes, ITaskCallback callback) throws RemoteException {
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
            public void postGroupMessage(String groupId, int messageId, String content, ITaskCallbackGroupMsg callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeString(groupId);
                    // messageId is written as an int here and in editGroupMessage, but as a String
                    // in deleteGroupMessage and fetchGroupMessage.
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
            public void updateUserStatus(String userId, String targetId, int status) throws RemoteException {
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
            public void setTimeOption(long time, boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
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
            public void toggleOption(boolean enabled, ITaskCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeInt(enabled ? 1 : 0);
                    // callback must not be null here, because it is dereferenced directly.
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
            public void syncLists(List<String> list, List<String> list2, ITaskCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    // A null list is sent as null and arrives as null, not as an empty list.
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
            public void fetchGroupMessage(String groupId, String messageId, ITaskCallbackGroupMsg callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeString(groupId);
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
            public void listGroups(int offset, int limit, ITaskCallbackGroup callback) throws RemoteException {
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
            public void setUserAlias(String userId, String alias, ITaskCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeString(userId);
                    data.writeString(alias);
                    // callback must not be null here, because it is dereferenced directly;
                    // updateUserAlias accepts null for the same arguments.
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
            public void updateUserAlias(String userId, String alias, ITaskCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.velbetro.sayhi.IIMService");
                    data.writeString(userId);
                    data.writeString(alias);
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
     * No-op implementation. Void calls do nothing, fetchData returns null, queryCount and
     * getServiceState return 0, and asBinder returns null, so writing it into a Parcel sends a
     * null binder.
     */
    class Default implements IIMService {
        @Override
        public void setActive(boolean active) {
        }

        @Override
        public void setUserState(String userId, int state) {
        }

        @Override
        public void refresh() {
        }

        @Override
        public void deleteGroupMessage(String groupId, String messageId, ITaskCallbackGroupMsg callback) {
        }

        @Override
        public void login(int type, String account, String password, boolean autoLogin, ITaskCallback callback, String deviceId, String version, String language, int versionCode, MyLocation location, String country, String model, String osVersion, String token, String referrer, long time) {
        }

        @Override
        public void searchGroups(String keyword, int page, String country, boolean nearby, boolean open, boolean featured, ITaskCallback callback) {
        }

        @Override
        public void requestUserAction(String userId, String value, int type, boolean enabled, boolean notify, ITaskCallback callback) {
        }

        @Override
        public void setStatusMessage(int state, String statusMessage) {
        }

        @Override
        public void joinGroup(Group group, int joinMode, String invitePass, String joinMessage, ITaskCallbackGroup callback) {
        }

        @Override
        public void updateUserFlags(String userId, String value, boolean enabled, boolean notify) {
        }

        @Override
        public byte[] fetchData(String key) {
            return null;
        }

        @Override
        public void publishPost(String userId, String title, String content, long time, MyLocation location, ITaskCallback callback) {
        }

        @Override
        public void updateLocation(MyLocation location) {
        }

        @Override
        public int queryCount(String key) {
            return 0;
        }

        @Override
        public void bindPhoneNumber(String userId, String phoneNumber, String alias, ITaskCallback callback) {
        }

        @Override
        public void submitAccountRequest(boolean create, String account, String password, boolean remember, ITaskCallback callback, String extra) {
        }

        @Override
        public void searchUsers(int page, String keyword, boolean online, boolean nearby, boolean withPhoto, ITaskCallback callback) {
        }

        @Override
        public void openUser(String userId) {
        }

        @Override
        public void updateProfile(String name, String gender, String birthday, String region, String intro, ITaskCallback callback) {
        }

        @Override
        public void deleteUser(String userId) {
        }

        @Override
        public void submitDetails(String userId, String title, String content, ITaskCallback callback) {
        }

        @Override
        public void uploadPhoto(byte[] bytes, ITaskCallback callback) {
        }

        @Override
        public void lookupUser(String userName, ITaskCallback callback) {
        }

        @Override
        public void loadProfile(ITaskCallback callback) {
        }

        @Override
        public void reportMessage(String from, String to, String subject, String text, int type, int reason, long time) {
        }

        @Override
        public void loadContacts(ITaskCallback callback) {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void loadGroupMessages(String groupId, int limit, ITaskCallbackListGroupMsg callback, boolean sync, long since, long until, boolean filter) {
        }

        @Override
        public int getServiceState() {
            return 0;
        }

        @Override
        public void sendGroupMessage(String groupId, String content, boolean encrypted, ITaskCallbackGroupMsg callback) {
        }

        @Override
        public void sendFeedback(String subject, String content, ITaskCallback callback) {
        }

        @Override
        public void verifyAccount(String account, String code, ITaskCallback callback) {
        }

        @Override
        public void sendUserRequest(String userId, String reason, boolean flag, ITaskCallback callback, String extra) {
        }

        @Override
        public void loadSettings(ITaskCallback callback) {
        }

        @Override
        public void createGroup(Group group, String password, ITaskCallbackGroup callback) {
        }

        @Override
        public void updatePrivacy(String userId, boolean allowFriendRequest, boolean showOnline, boolean showLocation) {
        }

        @Override
        public void loadMyGroups(ITaskCallbackGroup callback) {
        }

        @Override
        public void uploadAvatar(byte[] avatarBytes, ITaskCallback callback) {
        }

        @Override
        public void postGroupMessage(String groupId, int messageId, String content, ITaskCallbackGroupMsg callback) {
        }

        @Override
        public void updateUserStatus(String userId, String targetId, int status) {
        }

        @Override
        public void setTimeOption(long time, boolean enabled) {
        }

        @Override
        public void toggleOption(boolean enabled, ITaskCallback callback) {
        }

        @Override
        public void syncLists(List<String> list, List<String> list2, ITaskCallback callback) {
        }

        @Override
        public void fetchGroupMessage(String groupId, String messageId, ITaskCallbackGroupMsg callback) {
        }

        @Override
        public void listGroups(int offset, int limit, ITaskCallbackGroup callback) {
        }

        @Override
        public void editGroupMessage(String groupId, int messageId, String content, ITaskCallbackGroupMsg callback) {
        }

        @Override
        public void setUserAlias(String userId, String alias, ITaskCallback callback) {
        }

        @Override
        public void updateUserAlias(String userId, String alias, ITaskCallback callback) {
        }
    }

}
