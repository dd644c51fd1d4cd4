/**
 * Polls every 10 ms while the static running flag stays true, keeping GameState.timerActive on
 * while DebugFlags reports enabled and clearing it once elapsed time exceeds GameState.timeout;
 * stopped is set after the loop ends.
 */
public final class MonitorThread extends Thread{
	DebugFlags target;
	volatile Thread worker;
	
        public static volatile boolean running;
        public static boolean stopped = false;
    @Override    
	public final void run() {		
		while(running){
                    if(target != null){
                    try{
                            if(target.handler != null){
                                // Refreshing lastTime on each enabled pass makes the timeout count
                                // from the last moment debugging was seen enabled.
                                if(DebugFlags.isEnabled()){
                                    GameState.lastTime = GameState.currentTime;
                                    GameState.timerActive = true;
                                }
                                else if(GameState.timerActive == true && (GameState.currentTime - GameState.lastTime) > GameState.timeout)	
                                    GameState.timerActive = false;
                            }
                            Thread.sleep(10);
                    }catch (Exception e){
                        // Any exception, including interruption of the sleep, switches the timer
                        // off.
                        GameState.timerActive = false;
                    }	
                }
		}
                stopped = true;
	}
	public final void start(){
		// The loop runs on a new Thread wrapping this object, so worker is the thread to join or
		// interrupt.
		worker = new Thread(this);
		worker.start();
	}
}
