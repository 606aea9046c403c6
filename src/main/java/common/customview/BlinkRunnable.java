/*
 * After waiting 800 ms on the executor thread, this reverses the crossfade direction on the
 * activity's UI thread. It then sets state 0 so the next draw starts a new fade, which keeps the
 * drawable blinking. Any exception, including an interrupt, ends the blink silently.
 */
package common.customview;

class BlinkRunnable implements Runnable{

  final CrossfadeDrawable drawable;
  BlinkRunnable(CrossfadeDrawable cfd){
    drawable = cfd;
  }
  @Override
  public void run() {
    try{
      Thread.sleep(800L);
      drawable.activity.runOnUiThread(new Runnable(){
        public void run(){
          if(drawable.toAlpha==0) {
            drawable.fromAlpha=0;
            drawable.toAlpha=255;
            drawable.currentAlpha=0;
          }else {
            drawable.fromAlpha=255;
            drawable.toAlpha=0;
            drawable.currentAlpha=255;
          }
          drawable.state=0;
          drawable.invalidateSelf();
        }
      });

    }catch(Exception ignored){}
  }


}
