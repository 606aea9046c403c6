/*
 * Runnable that, when run, asks its owner loader to download the config for the stored key.
 */
package common.utils;

class DelayedCall implements Runnable {
    final String key;
    final AnimationResourceLoader owner;

    DelayedCall(AnimationResourceLoader owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public void run() {
        this.owner.downloadConfig(this.key);
    }

}
