/*
 * Runs a repeating tick on a single-thread scheduler. Each tick stores in value either the time
 * left until referenceTime or the time since the start, formatted as HH:MM:SS through TimeSpan,
 * then passes a "Tick" event to every listener on the scheduler thread. Reschedule needs an
 * earlier TickRecurringly call, and Stop ends the scheduler for good.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ScheduledExecution implements ActionListener {
    
    long timeWhenStarted = new Date().getTime();
    private List<ActionListener> _listeners = new CopyOnWriteArrayList<>();
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    ScheduledFuture<?> future;
    long referenceTime;
    boolean countDown;
    
    public String value;

    public void TickRecurringly(boolean countDwn, long refTime, int step_mS)
    {
        referenceTime = refTime;
        countDown = countDwn;
        // Reset on every call, so after Reschedule the elapsed time counts from the reschedule.
        timeWhenStarted = new Date().getTime();
        
        Runnable tick = new Runnable() {
            @Override
            public void run() {
                if (countDown)
                    {
                    // Once referenceTime has passed, the difference is negative and TimeSpan turns
                    // it into "00:00:00".
                    long leftToReferenceTime = referenceTime - new Date().getTime();
                    
                    value = new TimeSpan(leftToReferenceTime).GetFormattedSpan();

                    ScheduledExecution.this.actionPerformed(new ActionEvent(this,0,"Tick"));
                    }
                else
                    {
                    long elapsedTime = new Date().getTime() - timeWhenStarted;    
                    value = new TimeSpan(elapsedTime).GetFormattedSpan();

                    ScheduledExecution.this.actionPerformed(new ActionEvent(this,0,"Tick"));    
                    }
            }
        };
                
        // An initial delay of zero makes the first tick fire at once.
        future = scheduler.scheduleAtFixedRate(tick, 0, step_mS, TimeUnit.MILLISECONDS);
    }
    
    public void Reschedule(boolean countDwn, long refTime, int step_mS)
    {
        // Throws NullPointerException if TickRecurringly was never called; cancelling first keeps
        // only the new schedule repeating.
        future.cancel(true);
        
        TickRecurringly(countDwn, refTime, step_mS);
    }
    
    public void Stop()
    {
        // After shutdownNow the scheduler accepts no new tasks, so a later TickRecurringly or
        // Reschedule on this object throws RejectedExecutionException.
        scheduler.shutdownNow();
        
        try {
            scheduler.awaitTermination(12 , TimeUnit.SECONDS);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }
    
    @Override
    public void actionPerformed(ActionEvent event) {
              // Listeners see this object as the event source, not the Runnable that built the
              // event.
              event.setSource(this);
              for (Iterator<ActionListener> i = _listeners.iterator(); i.hasNext();)
                  i.next().actionPerformed(event);
    }
      
    public synchronized void addActionListener(ActionListener l) {
              _listeners.add(l);
    }
}
