/*
 * STAND-IN for the native library CuChameleonLibMgr, the maker's closed device library, which
 * cannot be had here. It is written from the library's Java callers only (Chameleon and Device)
 * and does their small work for real: initialisation and file logging, a table of decoder
 * parameters, and the bookkeeping of USB connections. It talks to no device and searches no
 * network. The Maven build compiles it with gcc into target/native.
 */
#include <jni.h>
#include <dirent.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

/* Codes of ChameleonResultCodes.CuResult */
#define CU_OK                     0x00000000L
#define CU_NOT_INITIALIZED        0x00010100L
#define CU_ALREADY_INITIALIZED    0x00010200L
#define CU_LOG_PATH               0x00020100L
#define CU_FILE_READ              0x00030100L
#define CU_FILE_FORMAT            0x00030300L
#define CU_PARAMETER_INVALID      0x00040400L
#define CU_DEVICE_NOT_CONNECTED   0x00050100L
#define CU_COMM_REQUEST_NOT_VALID 0x00060300L

/* Types.CuWorkingParameter.LOG_OUTPUT_FILESYSTEM */
#define LOG_OUTPUT_FILESYSTEM 0x00000001L

#define RELEASE "CuChameleonLibMgr stand-in 3.6.2"
#define MAX_PARAMS 64
#define MAX_NAME 64
#define MAX_CONNECTIONS 32

static int initialized = 0;
static char paramNames[MAX_PARAMS][MAX_NAME];
static jlong paramValues[MAX_PARAMS];
static int paramCount = 0;
static jlong connections[MAX_CONNECTIONS];
static int connectionCount = 0;

/* new ReturnData(CuResult.getFromLong(code), data) */
static jobject returnData(JNIEnv *env, jlong code, jobject data)
{
    jclass resultClass = (*env)->FindClass(env, "it/custom/chameleon/ChameleonResultCodes$CuResult");
    jmethodID getFromLong = (*env)->GetStaticMethodID(env, resultClass, "getFromLong",
            "(J)Lit/custom/chameleon/ChameleonResultCodes$CuResult;");
    jobject result = (*env)->CallStaticObjectMethod(env, resultClass, getFromLong, code);
    jclass dataClass = (*env)->FindClass(env, "it/custom/chameleon/ReturnData");
    jmethodID init = (*env)->GetMethodID(env, dataClass, "<init>",
            "(Lit/custom/chameleon/ChameleonResultCodes$CuResult;Ljava/lang/Object;)V");
    return (*env)->NewObject(env, dataClass, init, result, data);
}

static jobject returnCode(JNIEnv *env, jlong code)
{
    return returnData(env, code, NULL);
}

static int findParam(const char *name)
{
    for (int i = 0; i < paramCount; i++)
        if (strcmp(paramNames[i], name) == 0)
            return i;
    return -1;
}

static jlong setParam(const char *name, jlong value)
{
    int i = findParam(name);
    if (i < 0) {
        if (paramCount == MAX_PARAMS || name[0] == '\0' || strlen(name) >= MAX_NAME)
            return CU_PARAMETER_INVALID;
        i = paramCount++;
        strcpy(paramNames[i], name);
    }
    paramValues[i] = value;
    return CU_OK;
}

static int findConnection(jlong deviceId)
{
    for (int i = 0; i < connectionCount; i++)
        if (connections[i] == deviceId)
            return i;
    return -1;
}

JNIEXPORT jobject JNICALL Java_it_custom_chameleon_Chameleon_initLibrary(JNIEnv *env, jclass cls,
        jlong initFeatures, jint loggerLevel, jstring loggerPath, jlong workingFeatures)
{
    if (initialized)
        return returnCode(env, CU_ALREADY_INITIALIZED);

    if (workingFeatures & LOG_OUTPUT_FILESYSTEM) {
        if (loggerPath == NULL)
            return returnCode(env, CU_LOG_PATH);
        const char *path = (*env)->GetStringUTFChars(env, loggerPath, NULL);
        char file[4096];
        snprintf(file, sizeof file, "%s/CuChameleonLibMgr.log", path);
        (*env)->ReleaseStringUTFChars(env, loggerPath, path);
        FILE *log = fopen(file, "a");
        if (log == NULL)
            return returnCode(env, CU_LOG_PATH);
        fprintf(log, "initLibrary features=0x%llx level=%d working=0x%llx\n",
                (long long) initFeatures, (int) loggerLevel, (long long) workingFeatures);
        fclose(log);
    }

    initialized = 1;
    return returnCode(env, CU_OK);
}

JNIEXPORT jobject JNICALL Java_it_custom_chameleon_Chameleon_deInitLibraryNative(JNIEnv *env, jclass cls)
{
    if (!initialized)
        return returnCode(env, CU_NOT_INITIALIZED);
    initialized = 0;
    paramCount = 0;
    connectionCount = 0;
    return returnCode(env, CU_OK);
}

JNIEXPORT jobject JNICALL Java_it_custom_chameleon_Chameleon_getLibraryRelease(JNIEnv *env, jclass cls)
{
    return returnData(env, CU_OK, (*env)->NewStringUTF(env, RELEASE));
}

JNIEXPORT jobject JNICALL Java_it_custom_chameleon_Chameleon_decoderGeneralParamGet(JNIEnv *env, jclass cls,
        jstring paramName)
{
    if (!initialized)
        return returnCode(env, CU_NOT_INITIALIZED);
    const char *name = (*env)->GetStringUTFChars(env, paramName, NULL);
    int i = findParam(name);
    (*env)->ReleaseStringUTFChars(env, paramName, name);
    if (i < 0)
        return returnCode(env, CU_PARAMETER_INVALID);

    jclass longClass = (*env)->FindClass(env, "java/lang/Long");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, longClass, "valueOf", "(J)Ljava/lang/Long;");
    return returnData(env, CU_OK, (*env)->CallStaticObjectMethod(env, longClass, valueOf, paramValues[i]));
}

JNIEXPORT jobject JNICALL Java_it_custom_chameleon_Chameleon_decoderGeneralParamSet(JNIEnv *env, jclass cls,
        jstring paramName, jlong value)
{
    if (!initialized)
        return returnCode(env, CU_NOT_INITIALIZED);
    const char *name = (*env)->GetStringUTFChars(env, paramName, NULL);
    jlong code = setParam(name, value);
    (*env)->ReleaseStringUTFChars(env, paramName, name);
    return returnCode(env, code);
}

/* Reads NAME=VALUE lines; blank lines are passed over. */
JNIEXPORT jobject JNICALL Java_it_custom_chameleon_Chameleon_decoderGeneralParamLoad(JNIEnv *env, jclass cls,
        jstring paramFileName)
{
    if (!initialized)
        return returnCode(env, CU_NOT_INITIALIZED);
    const char *fileName = (*env)->GetStringUTFChars(env, paramFileName, NULL);
    FILE *file = fopen(fileName, "r");
    (*env)->ReleaseStringUTFChars(env, paramFileName, fileName);
    if (file == NULL)
        return returnCode(env, CU_FILE_READ);

    jlong code = CU_OK;
    char line[256];
    while (code == CU_OK && fgets(line, sizeof line, file) != NULL) {
        line[strcspn(line, "\r\n")] = '\0';
        if (line[0] == '\0')
            continue;
        char *equals = strchr(line, '=');
        char *end;
        if (equals == NULL || equals == line || equals[1] == '\0') {
            code = CU_FILE_FORMAT;
            break;
        }
        *equals = '\0';
        jlong value = strtoll(equals + 1, &end, 0);
        code = (*end != '\0') ? CU_FILE_FORMAT : setParam(line, value);
    }
    fclose(file);
    return returnCode(env, code);
}

JNIEXPORT jobject JNICALL Java_it_custom_chameleon_Chameleon_decoderSetAssetsPath(JNIEnv *env, jclass cls,
        jstring assetsPath)
{
    if (!initialized)
        return returnCode(env, CU_NOT_INITIALIZED);
    const char *path = (*env)->GetStringUTFChars(env, assetsPath, NULL);
    DIR *dir = opendir(path);
    (*env)->ReleaseStringUTFChars(env, assetsPath, path);
    if (dir == NULL)
        return returnCode(env, CU_FILE_READ);
    closedir(dir);
    return returnCode(env, CU_OK);
}

/* The network search: the stand-in finds no device. */
JNIEXPORT jobject JNICALL Java_it_custom_chameleon_Chameleon_getDevicesAvailable(JNIEnv *env, jclass cls,
        jint deviceCounterMax, jint portMask, jint searchTimeMsec, jint parametersCounter, jbyteArray parameters)
{
    if (!initialized)
        return returnCode(env, CU_NOT_INITIALIZED);
    jclass deviceClass = (*env)->FindClass(env, "it/custom/chameleon/Device");
    return returnData(env, CU_OK, (*env)->NewObjectArray(env, 0, deviceClass, NULL));
}

/*
 * Remembers deviceId as connected. scannerType names the endpoint addresses it was given (rx, tx,
 * rx backup, tx backup) and deviceModel the vendor and product ids. The descriptor is not used.
 */
JNIEXPORT jobject JNICALL Java_it_custom_chameleon_Device_scannerUpdateConnectUSB(JNIEnv *env, jobject device,
        jlong deviceId, jint vid, jint pid, jint fileDescriptor, jintArray endpointAddresses)
{
    if (!initialized)
        return returnCode(env, CU_NOT_INITIALIZED);
    jint addr[4] = { 0, 0, 0, 0 };
    jsize count = (*env)->GetArrayLength(env, endpointAddresses);
    (*env)->GetIntArrayRegion(env, endpointAddresses, 0, count < 4 ? count : 4, addr);
    if (addr[0] == 0 || addr[1] == 0)
        return returnCode(env, CU_COMM_REQUEST_NOT_VALID);

    if (findConnection(deviceId) < 0 && connectionCount < MAX_CONNECTIONS)
        connections[connectionCount++] = deviceId;

    char scannerType[64], deviceModel[32];
    snprintf(scannerType, sizeof scannerType, "USB rx=%02X tx=%02X rxb=%02X txb=%02X",
             addr[0], addr[1], addr[2], addr[3]);
    snprintf(deviceModel, sizeof deviceModel, "%04X:%04X", vid & 0xFFFF, pid & 0xFFFF);

    jobject result = returnCode(env, CU_OK);
    jclass dataClass = (*env)->GetObjectClass(env, result);
    (*env)->SetObjectField(env, result, (*env)->GetFieldID(env, dataClass, "scannerType", "Ljava/lang/String;"),
                           (*env)->NewStringUTF(env, scannerType));
    (*env)->SetObjectField(env, result, (*env)->GetFieldID(env, dataClass, "deviceModel", "Ljava/lang/String;"),
                           (*env)->NewStringUTF(env, deviceModel));
    return result;
}

JNIEXPORT jobject JNICALL Java_it_custom_chameleon_Device_scannerDisconnect(JNIEnv *env, jobject device,
        jlong deviceId)
{
    int i = findConnection(deviceId);
    if (i < 0)
        return returnCode(env, CU_DEVICE_NOT_CONNECTED);
    connections[i] = connections[--connectionCount];
    return returnCode(env, CU_OK);
}
