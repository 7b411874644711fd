/*
 * Stand-in for the native library JdaiJni (not in this repository): the socket natives of
 * com.torrarix.ia.client.JniComm over POSIX sockets, and com.torrarix.ia.tools.JdaiJni.invoke, a
 * plain stand-in for the window-focus calls: "startFocus" and "endFocus" answer RESULT=0, any
 * other function RESULT=-1.
 * Built by stubs/native/pom.xml into stubs/native/target/libJdaiJni.so (java.library.path).
 */
#include <jni.h>
#include <netdb.h>
#include <netinet/in.h>
#include <stdio.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

/* Windows message pump of the original: nothing to do here. */
JNIEXPORT void JNICALL Java_com_torrarix_ia_client_JniComm_socketDoEvents(JNIEnv *env, jobject self)
{
}

/* Receive timeout in milliseconds, as JniComm's callers give it (CLT.ACKTIMEOUT, CLT.TIMEOUT). */
JNIEXPORT jint JNICALL Java_com_torrarix_ia_client_JniComm_socketTimeOut(JNIEnv *env, jobject self, jint fd, jint ms)
{
	struct timeval tv;
	tv.tv_sec = ms / 1000;
	tv.tv_usec = (ms % 1000) * 1000;
	return setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
}

/* The connected socket, or -1. */
JNIEXPORT jint JNICALL Java_com_torrarix_ia_client_JniComm_socketConnect(JNIEnv *env, jobject self, jstring host, jint port)
{
	const char *name = (*env)->GetStringUTFChars(env, host, NULL);
	char service[16];
	struct addrinfo hints, *list, *a;
	int fd = -1;
	memset(&hints, 0, sizeof hints);
	hints.ai_family = AF_UNSPEC;
	hints.ai_socktype = SOCK_STREAM;
	snprintf(service, sizeof service, "%d", (int) port);
	if (getaddrinfo(name, service, &hints, &list) == 0) {
		for (a = list; a != NULL && fd < 0; a = a->ai_next) {
			fd = socket(a->ai_family, a->ai_socktype, a->ai_protocol);
			if (fd >= 0 && connect(fd, a->ai_addr, a->ai_addrlen) != 0) {
				close(fd);
				fd = -1;
			}
		}
		freeaddrinfo(list);
	}
	(*env)->ReleaseStringUTFChars(env, host, name);
	return fd;
}

/* Sends the first length bytes; the number sent, or -1. */
JNIEXPORT jint JNICALL Java_com_torrarix_ia_client_JniComm_socketSend(JNIEnv *env, jobject self, jint fd, jbyteArray data, jint length)
{
	jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
	int sent = 0;
	ssize_t n = 0;
	while (sent < length && (n = send(fd, bytes + sent, length - sent, MSG_NOSIGNAL)) > 0)
		sent += n;
	(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
	return n < 0 ? -1 : sent;
}

/* Reads at most length bytes; the number read, or -1 at the end of the stream, on a timeout or an error. */
JNIEXPORT jint JNICALL Java_com_torrarix_ia_client_JniComm_socketReceive(JNIEnv *env, jobject self, jint fd, jbyteArray data, jint length)
{
	jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
	ssize_t n = recv(fd, bytes, length, 0);
	(*env)->ReleaseByteArrayElements(env, data, bytes, 0);
	return n > 0 ? (jint) n : -1;
}

JNIEXPORT jint JNICALL Java_com_torrarix_ia_client_JniComm_socketClose(JNIEnv *env, jobject self, jint fd)
{
	return close(fd);
}

/* A socket listening on the port of every interface, or -1. */
JNIEXPORT jint JNICALL Java_com_torrarix_ia_client_JniComm_socketServerOpen(JNIEnv *env, jobject self, jint port)
{
	struct sockaddr_in6 address;
	int yes = 1;
	int fd = socket(AF_INET6, SOCK_STREAM, 0);
	memset(&address, 0, sizeof address);
	address.sin6_family = AF_INET6;
	address.sin6_port = htons((unsigned short) port);
	address.sin6_addr = in6addr_any;
	if (fd >= 0 && (setsockopt(fd, SOL_SOCKET, SO_REUSEADDR, &yes, sizeof yes) != 0
			|| bind(fd, (struct sockaddr *) &address, sizeof address) != 0 || listen(fd, 5) != 0)) {
		close(fd);
		fd = -1;
	}
	return fd;
}

/* The socket of the next connection, or -1. */
JNIEXPORT jint JNICALL Java_com_torrarix_ia_client_JniComm_socketServerAccept(JNIEnv *env, jobject self, jint server)
{
	return accept(server, NULL, NULL);
}

/* Ends the sending side: the peer reads the end of the stream after the frame. */
JNIEXPORT jint JNICALL Java_com_torrarix_ia_client_JniComm_socketShutdownSend(JNIEnv *env, jobject self, jint fd)
{
	return shutdown(fd, SHUT_WR);
}

static void put(JNIEnv *env, jobject table, jmethodID method, const char *key, const char *value)
{
	(*env)->CallObjectMethod(env, table, method, (*env)->NewStringUTF(env, key), (*env)->NewStringUTF(env, value));
}

JNIEXPORT jobject JNICALL Java_com_torrarix_ia_tools_JdaiJni_invoke(JNIEnv *env, jobject self, jstring function, jobject data)
{
	jclass hashtable = (*env)->FindClass(env, "java/util/Hashtable");
	jmethodID putMethod = (*env)->GetMethodID(env, hashtable, "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
	jobject answer = (*env)->NewObject(env, hashtable, (*env)->GetMethodID(env, hashtable, "<init>", "()V"));
	const char *name = (*env)->GetStringUTFChars(env, function, NULL);
	put(env, answer, putMethod, "RESULT", strcmp(name, "startFocus") == 0 || strcmp(name, "endFocus") == 0 ? "0" : "-1");
	(*env)->ReleaseStringUTFChars(env, function, name);
	return answer;
}
