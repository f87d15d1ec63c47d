/*
 * omajdb.c: a stand-in for the native omajdb data bridge, not the real one. The real library
 * hands name=value commands to a data engine that reads the machine's hardware; that engine is
 * not rebuilt. This one keeps the handles it gave out and answers each command with the pairs
 * that were sent, as XML: <OMA><name>value</name>...</OMA>, one element per pair in their order.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

struct bridge { jlong handle; struct bridge *next; };

static pthread_mutex_t mutex = PTHREAD_MUTEX_INITIALIZER;
static struct bridge *bridges;
static jlong lastHandle;

/* the link that holds the handle, or the end of the list; the mutex is held */
static struct bridge **find(jlong handle)
{
    struct bridge **link = &bridges;
    while (*link != NULL && (*link)->handle != handle)
        link = &(*link)->next;
    return link;
}

JNIEXPORT jlong JNICALL Java_com_selnenia_oma_db_JniODB_j_1LP(JNIEnv *env, jobject self, jstring name)
{
    struct bridge *added;
    if (name == NULL || (*env)->GetStringLength(env, name) == 0)
        return 0;
    added = malloc(sizeof *added);
    pthread_mutex_lock(&mutex);
    added->handle = ++lastHandle;
    added->next = bridges;
    bridges = added;
    pthread_mutex_unlock(&mutex);
    return added->handle;
}

JNIEXPORT jint JNICALL Java_com_selnenia_oma_db_JniODB_j_1ULP(JNIEnv *env, jobject self, jlong handle)
{
    struct bridge **link, *gone = NULL;
    pthread_mutex_lock(&mutex);
    if (*(link = find(handle)) != NULL)
    {
        gone = *link;
        *link = gone->next;
    }
    pthread_mutex_unlock(&mutex);
    free(gone);
    return gone != NULL ? 0 : -1;
}

/* the answer to the commands; null for an unknown handle */
static jstring answer(JNIEnv *env, jlong handle, jobjectArray cmds)
{
    jsize count = (*env)->GetArrayLength(env, cmds), index;
    char *xml;
    jstring result;
    int known;
    pthread_mutex_lock(&mutex);
    known = *find(handle) != NULL;
    pthread_mutex_unlock(&mutex);
    if (!known)
        return NULL;
    xml = strdup("<OMA>");
    for (index = 0; index < count; index++)
    {
        jstring cmd = (*env)->GetObjectArrayElement(env, cmds, index);
        const char *pair = (*env)->GetStringUTFChars(env, cmd, NULL);
        int nameLength = strcspn(pair, "=");
        const char *value = pair[nameLength] == '=' ? pair + nameLength + 1 : "";
        size_t used = strlen(xml);
        xml = realloc(xml, used + 2 * nameLength + strlen(value) + 6);
        sprintf(xml + used, "<%.*s>%s</%.*s>", nameLength, pair, value, nameLength, pair);
        (*env)->ReleaseStringUTFChars(env, cmd, pair);
        (*env)->DeleteLocalRef(env, cmd);
    }
    xml = realloc(xml, strlen(xml) + sizeof "</OMA>");
    strcat(xml, "</OMA>");
    result = (*env)->NewStringUTF(env, xml);
    free(xml);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_selnenia_oma_db_JniODB_j_1SC(JNIEnv *env, jobject self, jlong handle, jobjectArray cmds)
{
    return answer(env, handle, cmds);
}

JNIEXPORT jstring JNICALL Java_com_selnenia_oma_db_JniODB_j_1SCW(JNIEnv *env, jobject self, jlong handle, jobjectArray cmds)
{
    return answer(env, handle, cmds);
}
