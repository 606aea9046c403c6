/*
 * Posts an encrypted request, reads the "r" status and, when it is 0, parses each element of the
 * reply's "d" array with the subclass's parseItem into items. The iterator walks the array through
 * the currentIndex and lastIndex fields of the request, so calling iterator again resets any walk
 * already in progress. Items are only appended and never cleared, so running execute twice adds
 * the parsed items a second time.
 */
package app.request;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.Logger;

abstract public class ListRequest<T> extends BaseRequest implements Iterable<T>{

    protected final ArrayList<T> items = new ArrayList<>();
    protected int currentIndex = -1, lastIndex;

    abstract protected T parseItem(JSONObject obj)throws JSONException;
    public ListRequest(boolean sessionRequired){
        super(sessionRequired);
    }

    @Override
    public Iterator<T> iterator() {
        final JSONArray array;
        try {
            // A reply without "d" throws here, so the method returns null and execute reports 888.
            array= this.response.getJSONArray("d");
            if(array==null)return null;
            lastIndex = array.length()-1;
            currentIndex = -1;
            return new Iterator<T>() {
                @Override
                public boolean hasNext() {
                    return currentIndex < lastIndex;
                }

                @Override
                public T next() {
                    try {
                        // The pre-increment starts at index 0. With 3 elements, lastIndex is 2 and
                        // hasNext is true for indexes -1, 0 and 1, so there are three calls. An
                        // element that fails to parse gives null, which execute skips.
                        return ListRequest.this.parseItem(array.getJSONObject(++currentIndex));
                    } catch (Exception e) {
                        Logger.error("IRequestIter", "ERROR in Event.next!!!()", e);
                        return null;
                    }
                }

                @Override
                public void remove() {
                    // ignore. do nothing
                }
            };
        } catch (Exception e) {
            Logger.error(this.getClass(), "ERROR in iterator()", e);
            return null;
        }
    }

    public JSONObject getResponse() {
        return this.response;
    }

    public int execute(){
        try {
            // check if system is ready (e.g., SessionId set)
            if (BaseRequest.sessionId == null && this.sessionRequired) {
                return 103;
            }

            // The post is always encrypted here, whatever flag subclasses pass. If it returns
            // null, getInt throws and the result is 888 rather than 128.
            response = client.postJson(this.getUrl(), true);
            final int result = response.getInt("r");
            // A nonzero status is returned without parsing anything, and items stay as they were.
            if(result ==0){
                final ArrayList<T> items = this.items;
                final Iterator<T> iterator = iterator();
                if(iterator!=null){
                    while (iterator.hasNext()) {
                        final T item = iterator.next();
                        if (item != null) {
                            items.add(item);
                        }
                    }
                }else{
                    Log.e("IRequestIter", "server should return more than 1 result here but 0 is returned!!!!");
                    return 888;
                }
            }
            return result;

        } catch (Exception e) {
            Logger.error(this.getClass(), "ERROR in getJSONResult()", e);
            return 888;
        }
    }

    public ArrayList<T> getItems() {
        return this.items;
    }
}
