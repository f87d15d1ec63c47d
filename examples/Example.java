/*
 * Runs the library's features one after another from a calling program: a job's progress event,
 * two locks on one resource name, an event published to a subscriber, a one-time program run by
 * the scheduler, and one data bridge command. Each observable object goes through watch(), whose
 * observer runs on the object's own thread and feeds a queue. main() reads that queue with a
 * ten-second timeout. Every object is stopped, deleted, unlocked or cancelled after use, and the
 * broker is destroyed last.
 */
import com.selnenia.oma.common.arbitration.ResourceLock;
import com.selnenia.oma.common.collaboration.RemoteCollaborator;
import com.selnenia.oma.common.jobstatus.Job;
import com.selnenia.oma.common.jobstatus.JobNotification;
import com.selnenia.oma.common.notificationnetwork.NotificationNetwork;
import com.selnenia.oma.common.notificationnetwork.NotificationNetworkCollaborator;
import com.selnenia.oma.common.scheduler.ScheduledTask;
import com.selnenia.oma.common.scheduler.ScheduledTaskNotification;
import com.selnenia.oma.db.DataBridgeBroker;
import com.selnenia.oma.db.IOMADataBridge;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

// What a calling program does with the library; the README says how to run it
public class Example
{

    // Watches the collaborator on its run() thread: what its observer gets lands in the queue
    static LinkedBlockingQueue<Object> watch(RemoteCollaborator collaborator) throws InterruptedException
    {
        final LinkedBlockingQueue<Object> queue = new LinkedBlockingQueue<Object>();
        // The observer runs on the collaborator's thread, and the blocking queue carries its
        // notifications across to main's thread.
        collaborator.addObserver((source, notification) -> queue.add(notification));
        new Thread(collaborator).start();
        // The pause only gives registration time; nothing confirms registration finished before
        // main raises the first event.
        Thread.sleep(500);  // run() registers on its own thread
        return queue;
    }

    public static void main(String args[]) throws Exception
    {
        Job job = new Job("example", "example job");
        LinkedBlockingQueue<Object> jobEvents = watch(job);
        // Progress is set only after watch() returns, so the observer is already attached when the
        // event is raised.
        job.setProgress(60);
        JobNotification jobEvent = (JobNotification)jobEvents.poll(10, TimeUnit.SECONDS);
        System.out.println("Job: '" + jobEvent.getJobName() + "' event " + jobEvent.getEvent() + ", progress " + job.getProgress());
        // stop() ends the watching thread's wait before delete() removes the job.
        job.stop();
        job.delete();

        // Both objects name the same resource, so they contend for one lock, and lock(ms) reports
        // whether it was taken within that many milliseconds.
        ResourceLock lock = new ResourceLock("example disk"), other = new ResourceLock("example disk");
        System.out.println("Lock: first takes it: " + lock.lock(1000) + ", second within 300 ms: " + other.lock(300));
        lock.unlock();
        // Once the first holder has unlocked, the second object can take the lock.
        System.out.println("Lock: second after unlock: " + other.lock(300));
        other.unlock();

        // Subscribes to the event name "example.disk"; the static NNNotify below publishes under
        // that same name.
        NotificationNetworkCollaborator subscriber = new NotificationNetworkCollaborator("example.disk");
        LinkedBlockingQueue<Object> published = watch(subscriber);
        // The producer bytes are boxed Byte values, and the subscriber's notification returns an
        // equal array through getProducerData().
        NotificationNetworkCollaborator.NNNotify("example.disk", "sda at 93%", new Byte[] {9, 3});
        NotificationNetwork received = (NotificationNetwork)published.poll(10, TimeUnit.SECONDS);
        System.out.println("Network: '" + received.getEventName() + "' brought '" + received.getNotificationData() + "' from " + Arrays.toString(received.getProducerData()));
        subscriber.stop();

        // /bin/echo once (frequency 0), three seconds from now; state 3 is done
        File log = new File(System.getProperty("java.io.tmpdir"), "oma-example.log");
        // Removes any log left from an earlier run, so the printed text comes only from this run.
        log.delete();
        Calendar when = Calendar.getInstance();
        when.add(Calendar.SECOND, 3);
        // Calendar.MONTH counts from 0, so the +1 gives the 1 to 12 month the task takes; in March
        // get() returns 2 and 3 is passed. The log's folder is the working directory.
        ScheduledTask task = new ScheduledTask("example-echo", "/bin/echo", "hello from the scheduler", log.getParent(), 0, when.get(Calendar.MONTH) + 1,
            when.get(Calendar.DAY_OF_MONTH), when.get(Calendar.YEAR), when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE), when.get(Calendar.SECOND), log.getPath());
        // schedule() comes before watch(); the run is three seconds away and watch() returns after
        // about half a second.
        task.schedule();
        LinkedBlockingQueue<Object> states = watch(task);
        ScheduledTaskNotification state;
        // Several state notifications can arrive before the run ends, so polling continues until
        // state 3 is seen.
        do
            state = (ScheduledTaskNotification)states.poll(10, TimeUnit.SECONDS);
        while(state.getTaskState() != 3);
        // trim() drops the newline that echo writes after its text.
        System.out.println("Task " + state.getTaskId() + ": exit code " + task.getLastExitCode() + ", ran " + task.getLastExecutionDate(1) + ", log: " + new String(Files.readAllBytes(log.toPath())).trim());
        task.stop();
        // cancel() removes the task, so a later lookup by its name fails.
        task.cancel();

        // A plain file name, not a class name, gives the native bridge, and the broker returns the
        // same bridge for the same name.
        IOMADataBridge bridge = DataBridgeBroker.getInstance().getDataBridge("example.ini");
        // The command is a list of name=value strings that must include omausrmask and omausrinfo,
        // and the reply wraps each pair as XML.
        System.out.println("Bridge " + bridge.getName() + ": " + bridge.sendCmd(new String[] {"omacmd=getchassis", "omausrmask=7", "omausrinfo=example"}));
        // Destroying the broker disconnects its bridges, and a later getInstance() builds a new
        // broker.
        DataBridgeBroker.destroyInstance();
    }
}
