/*
 * JNI glue for lp_solve's Java wrapper (com.datumbox:lpsolve, class lpsolve.LpSolve), whose
 * native library lpsolve55j no registry serves. Written from the wrapper's signatures, with only
 * the calls that selsara.mincostflow.McfLPSolve makes; each hands on to lp_solve itself
 * (Debian's liblpsolve55-dev), which does the solving. Built into liblpsolve55j.so by pom.xml.
 */
#include <stdint.h>
#include <jni.h>
#include <lp_lib.h>

static jfieldID lpField;
static jmethodID constructor;
static jclass lpSolveClass;
static jclass exceptionClass;

static void fail(JNIEnv *env, const char *message)
{
	(*env)->ThrowNew(env, exceptionClass, message);
}

/* The lprec behind a wrapper object, or NULL with an LpSolveException pending. */
static lprec *handle(JNIEnv *env, jobject self)
{
	lprec *lp = (lprec *)(intptr_t)(*env)->GetLongField(env, self, lpField);
	if (lp == NULL)
		fail(env, "The problem has been deleted");
	return lp;
}

JNIEXPORT void JNICALL Java_lpsolve_LpSolve_init(JNIEnv *env, jclass cls)
{
	lpSolveClass = (*env)->NewGlobalRef(env, cls);
	lpField = (*env)->GetFieldID(env, cls, "lp", "J");
	constructor = (*env)->GetMethodID(env, cls, "<init>", "(J)V");
	exceptionClass = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "lpsolve/LpSolveException"));
}

JNIEXPORT jobject JNICALL Java_lpsolve_LpSolve_makeLp(JNIEnv *env, jclass cls, jint rows, jint columns)
{
	lprec *lp = make_lp(rows, columns);
	if (lp == NULL) {
		fail(env, "make_lp failed");
		return NULL;
	}
	return (*env)->NewObject(env, lpSolveClass, constructor, (jlong)(intptr_t)lp);
}

JNIEXPORT void JNICALL Java_lpsolve_LpSolve_setObj(JNIEnv *env, jobject self, jint column, jdouble value)
{
	lprec *lp = handle(env, self);
	if (lp != NULL && !set_obj(lp, column, value))
		fail(env, "set_obj failed");
}

JNIEXPORT jboolean JNICALL Java_lpsolve_LpSolve_setAddRowmode(JNIEnv *env, jobject self, jboolean turnOn)
{
	lprec *lp = handle(env, self);
	return lp != NULL && set_add_rowmode(lp, turnOn ? TRUE : FALSE) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_lpsolve_LpSolve_addConstraint(JNIEnv *env, jobject self, jdoubleArray row,
		jint type, jdouble rightHandSide)
{
	lprec *lp = handle(env, self);
	if (lp == NULL)
		return;
	/* lp_solve reads 1 + get_Ncolumns values, element 0 being ignored */
	if ((*env)->GetArrayLength(env, row) < get_Ncolumns(lp) + 1) {
		fail(env, "The row has fewer than 1 + columns elements");
		return;
	}
	jdouble *values = (*env)->GetDoubleArrayElements(env, row, NULL);
	MYBOOL added = add_constraint(lp, values, type, rightHandSide);
	(*env)->ReleaseDoubleArrayElements(env, row, values, JNI_ABORT);
	if (!added)
		fail(env, "add_constraint failed");
}

JNIEXPORT void JNICALL Java_lpsolve_LpSolve_setVerbose(JNIEnv *env, jobject self, jint level)
{
	lprec *lp = handle(env, self);
	if (lp != NULL)
		set_verbose(lp, level);
}

JNIEXPORT jint JNICALL Java_lpsolve_LpSolve_solve(JNIEnv *env, jobject self)
{
	lprec *lp = handle(env, self);
	return lp == NULL ? NOTRUN : solve(lp);
}

JNIEXPORT jdouble JNICALL Java_lpsolve_LpSolve_getObjective(JNIEnv *env, jobject self)
{
	lprec *lp = handle(env, self);
	return lp == NULL ? 0 : get_objective(lp);
}

JNIEXPORT jint JNICALL Java_lpsolve_LpSolve_getNcolumns(JNIEnv *env, jobject self)
{
	lprec *lp = (lprec *)(intptr_t)(*env)->GetLongField(env, self, lpField);
	return lp == NULL ? 0 : get_Ncolumns(lp);
}

JNIEXPORT void JNICALL Java_lpsolve_LpSolve_getVariables(JNIEnv *env, jobject self, jdoubleArray target)
{
	lprec *lp = handle(env, self);
	if (lp == NULL)
		return;
	if ((*env)->GetArrayLength(env, target) < get_Ncolumns(lp)) {
		fail(env, "The array is shorter than the number of columns");
		return;
	}
	REAL *values;
	if (!get_ptr_variables(lp, &values)) {
		fail(env, "get_variables failed");
		return;
	}
	(*env)->SetDoubleArrayRegion(env, target, 0, get_Ncolumns(lp), values);
}

JNIEXPORT void JNICALL Java_lpsolve_LpSolve_deleteLp(JNIEnv *env, jobject self)
{
	lprec *lp = (lprec *)(intptr_t)(*env)->GetLongField(env, self, lpField);
	if (lp != NULL) {
		delete_lp(lp);
		(*env)->SetLongField(env, self, lpField, 0);
	}
}
