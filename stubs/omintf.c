/*
 * omintf.c: a stand-in for the native omintf library, not the real one. The real library talks
 * to the systems-management services of the host; this one keeps jobs, resource locks, the
 * notification network and scheduled tasks in memory, in this one process, behind one mutex
 * and one condition.
 *
 * Notifications: regForNotification gives a new ticket > 0, bound to a key (a kind letter and
 * a name). Each event on that key is queued on every ticket bound to it; waitForNotification
 * blocks until one is queued and returns it, or -1 once the ticket is stopped or unknown.
 * Job events, queued on the job's name: 1 progress set, 2 cancelled, 3 deleted.
 * Lock events, queued on the lock's name: 1 taken, 0 freed.
 * Notification network: NNC.waitForNotification returns the ticket itself when an item is
 * queued; retrieveNotificationData takes the oldest item off it.
 * Scheduled tasks: a background thread runs each program task when it is due, as
 * /bin/sh -c 'cd DIRECTORY && exec PROGRAM ARGUMENTS >> LOG 2>&1', one at a time, and keeps its
 * exit code (-1 when it did not exit) and the time it ran; a blob task only changes state.
 * Frequencies: 0 once, 1 hourly, 2 daily, 3 weekly, 4 monthly, 5 yearly (others: -10).
 * Years 1970 to 2099. Task states, queued on the task's id: 1 scheduled, 2 running, 3 done
 * (a run-once task after its run; a repeating one is scheduled again).
 * Date formats: 1 "YYYY-MM-DD hh:mm:ss", any other "MM/DD/YYYY hh:mm:ss" (local time).
 */
#include <jni.h>
#include <pthread.h>
#include <spawn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>
#include <time.h>

#define MAX 256

#define JOB_PROGRESS 1
#define JOB_CANCELLED 2
#define JOB_DELETED 3

#define ONCE 0
#define HOURLY 1
#define DAILY 2
#define WEEKLY 3
#define MONTHLY 4
#define YEARLY 5

#define SCHEDULED 1
#define RUNNING 2
#define DONE 3

extern char **environ;

static pthread_mutex_t mutex = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t cond = PTHREAD_COND_INITIALIZER;

/* ---- notifications ---- */

struct item { jint value; char *data; jbyte *bytes; jsize count; struct item *next; };
struct ticket { char kind; char *name; int stopped; struct item *first, *last; };

static struct ticket *tickets;
static jint ticketCount;

/* a malloc'd copy of a Java string; NULL stays NULL */
static char *copy(JNIEnv *env, jstring text)
{
    const char *chars;
    char *result;
    if (text == NULL)
        return NULL;
    chars = (*env)->GetStringUTFChars(env, text, NULL);
    result = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);
    return result;
}

/* binds a new ticket to the key; takes the name */
static jint reg(char kind, char *name)
{
    jint ticket;
    pthread_mutex_lock(&mutex);
    tickets = realloc(tickets, (ticketCount + 1) * sizeof *tickets);
    memset(&tickets[ticketCount], 0, sizeof *tickets);
    tickets[ticketCount].kind = kind;
    tickets[ticketCount].name = name;
    ticket = ++ticketCount;
    pthread_mutex_unlock(&mutex);
    return ticket;
}

/* the ticket, unless it is unknown or stopped; the mutex is held */
static struct ticket *live(jint ticket)
{
    if (ticket < 1 || ticket > ticketCount || tickets[ticket - 1].stopped)
        return NULL;
    return &tickets[ticket - 1];
}

/* queues the event on every ticket bound to the key; the mutex is held */
static void post(char kind, const char *name, jint value, const char *data, const jbyte *bytes, jsize count)
{
    jint index;
    for (index = 1; index <= ticketCount; index++)
    {
        struct ticket *ticket = live(index);
        struct item *item;
        if (ticket == NULL || ticket->kind != kind || strcmp(ticket->name, name) != 0)
            continue;
        item = calloc(1, sizeof *item);
        item->value = value;
        item->data = data != NULL ? strdup(data) : NULL;
        if (bytes != NULL)
        {
            item->bytes = malloc(count + 1);
            memcpy(item->bytes, bytes, count);
            item->count = count;
        }
        if (ticket->last != NULL)
            ticket->last->next = item;
        else
            ticket->first = item;
        ticket->last = item;
    }
    pthread_cond_broadcast(&cond);
}

static void release(struct item *item)
{
    free(item->data);
    free(item->bytes);
    free(item);
}

/* the oldest item, taken off the ticket's queue; the mutex is held */
static struct item *take(struct ticket *ticket)
{
    struct item *item = ticket->first;
    if ((ticket->first = item->next) == NULL)
        ticket->last = NULL;
    return item;
}

/* waits for an item on the ticket: its value when remove is set, else the ticket; -1 once stopped */
static jint await(jint ticket, int remove)
{
    struct ticket *waiting;
    jint result = -1;
    pthread_mutex_lock(&mutex);
    while ((waiting = live(ticket)) != NULL && waiting->first == NULL)
        pthread_cond_wait(&cond, &mutex);
    if (waiting != NULL)
    {
        result = ticket;
        if (remove)
        {
            struct item *item = take(waiting);
            result = item->value;
            release(item);
        }
    }
    pthread_mutex_unlock(&mutex);
    return result;
}

static void stop(jint ticket)
{
    struct ticket *stopping;
    pthread_mutex_lock(&mutex);
    if ((stopping = live(ticket)) != NULL)
    {
        while (stopping->first != NULL)
            release(take(stopping));
        stopping->stopped = 1;
        pthread_cond_broadcast(&cond);
    }
    pthread_mutex_unlock(&mutex);
}

/* ---- jobs ---- */

struct job { jint id; char *name; jint progress; int cancelled; jint *appJobIds; jsize appJobCount; };

static struct job jobs[MAX];
static jint lastJobId;

/* the job of that id, or of that name when the id is 0; the mutex is held */
static struct job *job(jint id, const char *name)
{
    int index;
    for (index = 0; index < MAX; index++)
        if (jobs[index].id > 0 && (id != 0 ? jobs[index].id == id : strcmp(jobs[index].name, name) == 0))
            return &jobs[index];
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_selnenia_oma_common_jobstatus_Job_create(JNIEnv *env, jobject self, jstring application, jstring jobName)
{
    char *name = copy(env, jobName);
    jint id = -1;
    int index;
    pthread_mutex_lock(&mutex);
    if (job(0, name) == NULL)
        for (index = 0; index < MAX; index++)
            if (jobs[index].id == 0)
            {
                jobs[index].id = id = ++lastJobId;
                jobs[index].name = name;
                name = NULL;
                break;
            }
    pthread_mutex_unlock(&mutex);
    free(name);
    return id;
}

JNIEXPORT jint JNICALL Java_com_selnenia_oma_common_jobstatus_Job_lookup(JNIEnv *env, jobject self, jstring jobName)
{
    char *name = copy(env, jobName);
    struct job *found;
    jint id;
    pthread_mutex_lock(&mutex);
    id = (found = job(0, name)) != NULL ? found->id : -1;
    pthread_mutex_unlock(&mutex);
    free(name);
    return id;
}

JNIEXPORT jint JNICALL Java_com_selnenia_oma_common_jobstatus_Job_mapAppJob(JNIEnv *env, jobject self, jint id, jintArray appJobIds)
{
    jsize count = (*env)->GetArrayLength(env, appJobIds);
    struct job *found;
    jint result = -1;
    pthread_mutex_lock(&mutex);
    if ((found = job(id, NULL)) != NULL)
    {
        found->appJobIds = realloc(found->appJobIds, (count + 1) * sizeof(jint));
        (*env)->GetIntArrayRegion(env, appJobIds, 0, count, found->appJobIds);
        result = found->appJobCount = count;
    }
    pthread_mutex_unlock(&mutex);
    return result;
}

JNIEXPORT jint JNICALL Java_com_selnenia_oma_common_jobstatus_Job_delete(JNIEnv *env, jobject self, jint id)
{
    struct job *found;
    jint result = -1;
    pthread_mutex_lock(&mutex);
    if ((found = job(id, NULL)) != NULL)
    {
        post('J', found->name, JOB_DELETED, NULL, NULL, 0);
        free(found->name);
        free(found->appJobIds);
        memset(found, 0, sizeof *found);
        result = 0;
    }
    pthread_mutex_unlock(&mutex);
    return result;
}

JNIEXPORT jint JNICALL Java_com_selnenia_oma_common_jobstatus_Job_setProgress(JNIEnv *env, jobject self, jint id, jint progress)
{
    struct job *found;
    jint result = -1;
    pthread_mutex_lock(&mutex);
    if ((found = job(id, NULL)) != NULL)
    {
        result = found->progress = progress;
        post('J', found->name, JOB_PROGRESS, NULL, NULL, 0);
    }
    pthread_mutex_unlock(&mutex);
    return result;
}

JNIEXPORT jint JNICALL Java_com_selnenia_oma_common_jobstatus_Job_getProgress(JNIEnv *env, jobject self, jint id)
{
    struct job *found;
    jint result;
    pthread_mutex_lock(&mutex);
    result = (found = job(id, NULL)) != NULL ? found->progress : -1;
    pthread_mutex_unlock(&mutex);
    return result;
}

JNIEXPORT jint JNICALL Java_com_selnenia_oma_common_jobstatus_Job_cancel(JNIEnv *env, jobject self, jint id)
{
    struct job *found;
    jint result = -1;
    pthread_mutex_lock(&mutex);
    if ((found = job(id, NULL)) != NULL)
    {
        found->cancelled = 1;
        post('J', found->name, JOB_CANCELLED, NULL, NULL, 0);
        result = 0;
    }
    pthread_mutex_unlock(&mutex);
    return result;
}

JNIEXPORT jint JNICALL Java_com_selnenia_oma_common_jobstatus_Job_regForNotification(JNIEnv *env, jobject self, jstring name)
{
    return reg('J', copy(env, name));
}

JNIEXPORT jint JNICALL Java_com_selnenia_oma_common_jobstatus_Job_waitForNotification(JNIEnv *env, jobject self, jint ticket)
{
    return await(ticket, 1);
}

JNIEXPORT void JNICALL Java_com_selnenia_oma_common_jobstatus_Job_stopWaitNotification(JNIEnv *env, jobject self, jint ticket)
{
    stop(ticket);
}

/* ---- resource locks ---- */

struct lock { jlong handle; char *name; };

static struct lock locks[MAX];
static jlong lastHandle;

/* the held lock of that handle, or of that name when the handle is 0; the mutex is held */
static struct lock *held(jlong handle, const char *name)
{
    int index;
    for (index = 0; index < MAX; index++)
        if (locks[index].handle > 0 && (handle != 0 ? locks[index].handle == handle : strcmp(locks[index].name, name) == 0))
            return &locks[index];
    return NULL;
}

JNIEXPORT jlong JNICALL Java_com_selnenia_oma_common_arbitration_ResourceLock_resourceLock(JNIEnv *env, jobject self, jstring lockName, jint timeout)
{
    char *name = copy(env, lockName);
    struct timespec until;
    jlong handle = 0;
    int index;
    long nanos;
    clock_gettime(CLOCK_REALTIME, &until);
    nanos = until.tv_nsec + timeout % 1000 * 1000000L;
    until.tv_sec += timeout / 1000 + nanos / 1000000000L;
    until.tv_nsec = nanos % 1000000000L;
    pthread_mutex_lock(&mutex);
    while (held(0, name) != NULL && pthread_cond_timedwait(&cond, &mutex, &until) == 0)
        ;
    if (held(0, name) == NULL)
        for (index = 0; index < MAX; index++)
            if (locks[index].handle == 0)
            {
                locks[index].handle = handle = ++lastHandle;
                locks[index].name = name;
                name = NULL;
                post('L', locks[index].name, 1, NULL, NULL, 0);
                break;
            }
    pthread_mutex_unlock(&mutex);
    free(name);
    return handle;
}

JNIEXPORT jboolean JNICALL Java_com_selnenia_oma_common_arbitration_ResourceLock_resourceUnLock(JNIEnv *env, jobject self, jlong handle)
{
    struct lock *found;
    jboolean result = JNI_FALSE;
    pthread_mutex_lock(&mutex);
    if (handle != 0 && (found = held(handle, NULL)) != NULL)
    {
        post('L', found->name, 0, NULL, NULL, 0);
        free(found->name);
        found->handle = 0;
        found->name = NULL;
        result = JNI_TRUE;
    }
    pthread_mutex_unlock(&mutex);
    return result;
}

JNIEXPORT jint JNICALL Java_com_selnenia_oma_common_arbitration_ResourceLock_regForNotification(JNIEnv *env, jobject self, jstring name)
{
    return reg('L', copy(env, name));
}

JNIEXPORT jint JNICALL Java_com_selnenia_oma_common_arbitration_ResourceLock_waitForNotification(JNIEnv *env, jobject self, jint ticket)
{
    return await(ticket, 1);
}

JNIEXPORT void JNICALL Java_com_selnenia_oma_common_arbitration_ResourceLock_stopWaitNotification(JNIEnv *env, jobject self, jint ticket)
{
    stop(ticket);
}

/* ---- notification network ---- */

JNIEXPORT void JNICALL Java_com_selnenia_oma_common_notificationnetwork_NNC_NNotify(JNIEnv *env, jclass self, jstring eventName, jstring eventData, jobjectArray producerData)
{
    char *name = copy(env, eventName), *data = copy(env, eventData);
    jsize count = producerData != NULL ? (*env)->GetArrayLength(env, producerData) : 0;
    jbyte *bytes = producerData != NULL ? malloc(count + 1) : NULL;
    jclass byteClass = (*env)->FindClass(env, "java/lang/Byte");
    jmethodID byteValue = (*env)->GetMethodID(env, byteClass, "byteValue", "()B");
    jsize index;
    for (index = 0; index < count; index++)
    {
        jobject element = (*env)->GetObjectArrayElement(env, producerData, index);
        bytes[index] = (*env)->CallByteMethod(env, element, byteValue);
        (*env)->DeleteLocalRef(env, element);
    }
    pthread_mutex_lock(&mutex);
    post('N', name, 0, data, bytes, count);
    pthread_mutex_unlock(&mutex);
    free(name);
    free(data);
    free(bytes);
}

JNIEXPORT void JNICALL Java_com_selnenia_oma_common_notificationnetwork_NNC_retrieveNotificationData(JNIEnv *env, jobject self, jobject notification)
{
    jclass notificationClass = (*env)->GetObjectClass(env, notification);
    jint ticket = (*env)->GetIntField(env, notification, (*env)->GetFieldID(env, notificationClass, "m_nTicket", "I"));
    struct ticket *found;
    struct item *item = NULL;
    jobjectArray bytes = NULL;
    jsize index;
    pthread_mutex_lock(&mutex);
    if ((found = live(ticket)) != NULL && found->first != NULL)
        item = take(found);
    pthread_mutex_unlock(&mutex);
    if (item == NULL)
        return;
    if (item->bytes != NULL)
    {
        jclass byteClass = (*env)->FindClass(env, "java/lang/Byte");
        jmethodID valueOf = (*env)->GetStaticMethodID(env, byteClass, "valueOf", "(B)Ljava/lang/Byte;");
        bytes = (*env)->NewObjectArray(env, item->count, byteClass, NULL);
        for (index = 0; index < item->count; index++)
            (*env)->SetObjectArrayElement(env, bytes, index, (*env)->CallStaticObjectMethod(env, byteClass, valueOf, item->bytes[index]));
    }
    (*env)->CallVoidMethod(env, notification, (*env)->GetMethodID(env, notificationClass, "setNotificationData", "(Ljava/lang/String;)V"),
        item->data != NULL ? (*env)->NewStringUTF(env, item->data) : NULL);
    (*env)->CallVoidMethod(env, notification, (*env)->GetMethodID(env, notificationClass, "setProducerData", "([Ljava/lang/Byte;)V"), bytes);
    release(item);
}

JNIEXPORT jint JNICALL Java_com_selnenia_oma_common_notificationnetwork_NNC_regForNotification(JNIEnv *env, jobject self, jstring eventName)
{
    return reg('N', copy(env, eventName));
}

JNIEXPORT jint JNICALL Java_com_selnenia_oma_common_notificationnetwork_NNC_waitForNotification(JNIEnv *env, jobject self, jint ticket)
{
    return await(ticket, 0);
}

JNIEXPORT void JNICALL Java_com_selnenia_oma_common_notificationnetwork_NNC_stopWaitNotification(JNIEnv *env, jobject self, jint ticket)
{
    stop(ticket);
}

/* ---- scheduled tasks ---- */

struct task
{
    jint id, frequency, state, exitCode, runs;
    char *name, *program, *arguments, *directory, *log;
    jbyte *blob;
    jsize blobSize;
    struct tm start;
    time_t next, lastRun;
};

static struct task tasks[MAX];
static jint lastTaskId;
static int schedulerStarted;

/* the task of that id, or of that name when the id is 0; the mutex is held */
static struct task *task(jint id, const char *name)
{
    int index;
    for (index = 0; index < MAX; index++)
        if (tasks[index].id > 0 && (id != 0 ? tasks[index].id == id : strcmp(tasks[index].name, name) == 0))
            return &tasks[index];
    return NULL;
}

static jint taskIdOf(JNIEnv *env, jobject self)
{
    return (*env)->GetIntField(env, self, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "taskId", "I"));
}

static void forget(struct task *gone)
{
    free(gone->name);
    free(gone->program);
    free(gone->arguments);
    free(gone->directory);
    free(gone->log);
    free(gone->blob);
    memset(gone, 0, sizeof *gone);
}

/* the start time moved on by that many periods of the task's frequency */
static time_t at(const struct task *due, int periods)
{
    struct tm when = due->start;
    switch (due->frequency)
    {
    case HOURLY: when.tm_hour += periods; break;
    case DAILY: when.tm_mday += periods; break;
    case WEEKLY: when.tm_mday += 7 * periods; break;
    case MONTHLY: when.tm_mon += periods; break;
    case YEARLY: when.tm_year += periods; break;
    }
    return mktime(&when);
}

/* sets the state and queues it on the task's id; the mutex is held */
static void setState(struct task *changed, jint state)
{
    char key[16];
    changed->state = state;
    snprintf(key, sizeof key, "%d", changed->id);
    post('T', key, state, NULL, NULL, 0);
}

/* runs the task that is due, then schedules it again or marks it done; the mutex is held */
static void runTask(struct task *due)
{
    jint id = due->id;
    due->lastRun = time(NULL);
    setState(due, RUNNING);
    if (due->program != NULL)
    {
        char *argv[] = { "/bin/sh", "-c", "cd \"$1\" && exec \"$2\" $3 >> \"$4\" 2>&1", "sh",
            due->directory != NULL && *due->directory ? due->directory : ".", due->program,
            due->arguments != NULL ? due->arguments : "", due->log, NULL };
        int status = -1;
        pid_t pid;
        if (posix_spawn(&pid, "/bin/sh", NULL, NULL, argv, environ) == 0)
        {
            pthread_mutex_unlock(&mutex);
            waitpid(pid, &status, 0);
            pthread_mutex_lock(&mutex);
        }
        if ((due = task(id, NULL)) == NULL)
            return;
        due->exitCode = status != -1 && WIFEXITED(status) ? WEXITSTATUS(status) : -1;
    }
    if (due->frequency == ONCE)
    {
        setState(due, DONE);
        return;
    }
    while (due->next <= time(NULL))
        due->next = at(due, ++due->runs);
    setState(due, SCHEDULED);
}

/* the background thread: waits for the earliest scheduled task and runs it when it is due */
static void *scheduler(void *unused)
{
    pthread_mutex_lock(&mutex);
    for (;;)
    {
        struct task *due = NULL;
        int index;
        for (index = 0; index < MAX; index++)
            if (tasks[index].id > 0 && tasks[index].state == SCHEDULED && (due == NULL || tasks[index].next < due->next))
                due = &tasks[index];
        if (due == NULL)
            pthread_cond_wait(&cond, &mutex);
        else if (due->next > time(NULL))
        {
            struct timespec until = { due->next, 0 };
            pthread_cond_timedwait(&cond, &mutex, &until);
        }
        else
            runTask(due);
    }
    return NULL;
}

/* checks the date and time as ScheduledTaskException's codes say, then adds the task: 1, or the code */
static jint add(struct task *added, jint frequency, jint month, jint day, jint year, jint hour, jint minute, jint second)
{
    static const int days[] = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
    int leap = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    jint result = 1;
    struct task *slot;
    added->frequency = frequency;
    added->start.tm_year = year - 1900;
    added->start.tm_mon = month - 1;
    added->start.tm_mday = day;
    added->start.tm_hour = hour;
    added->start.tm_min = minute;
    added->start.tm_sec = second;
    added->start.tm_isdst = -1;
    pthread_mutex_lock(&mutex);
    for (slot = tasks; slot < tasks + MAX && slot->id > 0; slot++)
        ;
    if (month < 1 || month > 12)
        result = -1;
    else if (day < 1 || day > 31)
        result = -2;
    else if (year < 1970 || year > 2099)
        result = -4;
    else if (day > days[month - 1] + (month == 2 && leap))
        result = -3;
    else if (hour < 0 || hour > 23)
        result = -5;
    else if (minute < 0 || minute > 59)
        result = -6;
    else if (second < 0 || second > 59)
        result = -7;
    else if (frequency < ONCE || frequency > YEARLY)
        result = -10;
    else if ((added->next = at(added, 0)) <= time(NULL) && frequency == ONCE)
        result = -8;
    else if (task(0, added->name) != NULL)
        result = -11;
    else if (slot == tasks + MAX)
        result = -9;
    else
    {
        while (added->next <= time(NULL))
            added->next = at(added, ++added->runs);
        added->id = ++lastTaskId;
        added->state = SCHEDULED;
        *slot = *added;
        if (!schedulerStarted)
        {
            pthread_t thread;
            schedulerStarted = pthread_create(&thread, NULL, scheduler, NULL) == 0;
        }
        pthread_cond_broadcast(&cond);
    }
    pthread_mutex_unlock(&mutex);
    if (result != 1)
        forget(added);
    return result;
}

JNIEXPORT jint JNICALL Java_com_selnenia_oma_common_scheduler_ScheduledTask_scheduleTask(JNIEnv *env, jobject self, jstring name, jstring program,
    jstring arguments, jstring directory, jint frequency, jint month, jint day, jint year, jint hour, jint minute, jint second, jstring log)
{
    struct task added = { 0 };
    added.name = copy(env, name);
    added.program = copy(env, program);
    added.arguments = copy(env, arguments);
    added.directory = copy(env, directory);
    added.log = copy(env, log);
    return add(&added, frequency, month, day, year, hour, minute, second);
}

JNIEXPORT jint JNICALL Java_com_selnenia_oma_common_scheduler_ScheduledTask_scheduleBlob(JNIEnv *env, jobject self, jstring name, jbyteArray data,
    jint frequency, jint month, jint day, jint year, jint hour, jint minute, jint second)
{
    struct task added = { 0 };
    added.name = copy(env, name);
    added.blobSize = (*env)->GetArrayLength(env, data);
    added.blob = malloc(added.blobSize + 1);
    (*env)->GetByteArrayRegion(env, data, 0, added.blobSize, added.blob);
    return add(&added, frequency, month, day, year, hour, minute, second);
}

JNIEXPORT jint JNICALL Java_com_selnenia_oma_common_scheduler_ScheduledTask_scheduledTaskLookup(JNIEnv *env, jobject self, jstring taskName)
{
    char *name = copy(env, taskName);
    struct task *found;
    jint id;
    pthread_mutex_lock(&mutex);
    id = (found = task(0, name)) != NULL ? found->id : 0;
    pthread_mutex_unlock(&mutex);
    free(name);
    return id;
}

JNIEXPORT void JNICALL Java_com_selnenia_oma_common_scheduler_ScheduledTask_cancelTask(JNIEnv *env, jobject self, jint id)
{
    struct task *found;
    pthread_mutex_lock(&mutex);
    if ((found = task(id, NULL)) != NULL)
    {
        forget(found);
        pthread_cond_broadcast(&cond);
    }
    pthread_mutex_unlock(&mutex);
}

JNIEXPORT jint JNICALL Java_com_selnenia_oma_common_scheduler_ScheduledTask_DellTSTaskState(JNIEnv *env, jobject self, jint id)
{
    struct task *found;
    jint state;
    pthread_mutex_lock(&mutex);
    state = (found = task(id, NULL)) != NULL ? found->state : -1;
    pthread_mutex_unlock(&mutex);
    return state;
}

JNIEXPORT jint JNICALL Java_com_selnenia_oma_common_scheduler_ScheduledTask_DellTSExitCode(JNIEnv *env, jobject self, jint id)
{
    struct task *found;
    jint exitCode;
    pthread_mutex_lock(&mutex);
    exitCode = (found = task(id, NULL)) != NULL ? found->exitCode : -1;
    pthread_mutex_unlock(&mutex);
    return exitCode;
}

/* the time in the date format; null for none */
static jstring date(JNIEnv *env, time_t when, jint format)
{
    char text[32];
    struct tm local;
    if (when == 0)
        return NULL;
    localtime_r(&when, &local);
    strftime(text, sizeof text, format == 1 ? "%Y-%m-%d %H:%M:%S" : "%m/%d/%Y %H:%M:%S", &local);
    return (*env)->NewStringUTF(env, text);
}

JNIEXPORT jstring JNICALL Java_com_selnenia_oma_common_scheduler_ScheduledTask_DellTSExecutionDate(JNIEnv *env, jobject self, jint id, jint format)
{
    struct task *found;
    time_t when;
    pthread_mutex_lock(&mutex);
    when = (found = task(id, NULL)) != NULL ? found->lastRun : 0;
    pthread_mutex_unlock(&mutex);
    return date(env, when, format);
}

JNIEXPORT jstring JNICALL Java_com_selnenia_oma_common_scheduler_ScheduledTask_getNextScheduledTime(JNIEnv *env, jobject self)
{
    struct task *found;
    time_t when;
    pthread_mutex_lock(&mutex);
    when = (found = task(taskIdOf(env, self), NULL)) != NULL && found->state != DONE ? found->next : 0;
    pthread_mutex_unlock(&mutex);
    return date(env, when, 0);
}

JNIEXPORT jint JNICALL Java_com_selnenia_oma_common_scheduler_ScheduledTask_getTaskFrequency(JNIEnv *env, jobject self)
{
    struct task *found;
    jint frequency;
    pthread_mutex_lock(&mutex);
    frequency = (found = task(taskIdOf(env, self), NULL)) != NULL ? found->frequency : -1;
    pthread_mutex_unlock(&mutex);
    return frequency;
}

JNIEXPORT jbyteArray JNICALL Java_com_selnenia_oma_common_scheduler_ScheduledTask_getBlob(JNIEnv *env, jobject self)
{
    jint id = taskIdOf(env, self);
    struct task *found;
    jbyteArray blob = NULL;
    pthread_mutex_lock(&mutex);
    if ((found = task(id, NULL)) != NULL && found->blob != NULL)
    {
        blob = (*env)->NewByteArray(env, found->blobSize);
        (*env)->SetByteArrayRegion(env, blob, 0, found->blobSize, found->blob);
    }
    pthread_mutex_unlock(&mutex);
    return blob;
}

/* the names of the program tasks, or of the blob tasks, separated by spaces */
static jstring names(JNIEnv *env, int blobs)
{
    size_t length = 1;
    char *list;
    jstring result;
    int index;
    pthread_mutex_lock(&mutex);
    for (index = 0; index < MAX; index++)
        if (tasks[index].id > 0 && (tasks[index].blob != NULL) == blobs)
            length += strlen(tasks[index].name) + 1;
    list = calloc(1, length);
    for (index = 0; index < MAX; index++)
        if (tasks[index].id > 0 && (tasks[index].blob != NULL) == blobs)
            strcat(strcat(list, *list ? " " : ""), tasks[index].name);
    pthread_mutex_unlock(&mutex);
    result = (*env)->NewStringUTF(env, list);
    free(list);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_selnenia_oma_common_scheduler_ScheduledTask_listAllExecTasks(JNIEnv *env, jclass self)
{
    return names(env, 0);
}

JNIEXPORT jstring JNICALL Java_com_selnenia_oma_common_scheduler_ScheduledTask_listAllBlobTasks(JNIEnv *env, jclass self)
{
    return names(env, 1);
}

JNIEXPORT jint JNICALL Java_com_selnenia_oma_common_scheduler_ScheduledTask_regForNotification(JNIEnv *env, jobject self, jint id)
{
    char key[16];
    snprintf(key, sizeof key, "%d", id);
    return reg('T', strdup(key));
}

JNIEXPORT jint JNICALL Java_com_selnenia_oma_common_scheduler_ScheduledTask_waitForNotification(JNIEnv *env, jobject self, jint ticket)
{
    return await(ticket, 1);
}

JNIEXPORT void JNICALL Java_com_selnenia_oma_common_scheduler_ScheduledTask_stopWaitNotification(JNIEnv *env, jobject self, jint ticket)
{
    stop(ticket);
}
