/*
 * Encodes Reed-Solomon check symbols, picks object constructors for a JSON type mapper, and binds
 * to and reads from device-identifier services, with the integer kind choosing the role. Binding
 * handlers (odd kinds 1 to 15, plus the default) keep a reader in data and a Context in ref. Each
 * one creates a child handler whose kind is one lower (the default uses 16), with itself as data
 * and the ConnectionCallback as ref. The child receives the connect, error and disconnect events,
 * writes status, id and error onto the parent's reader, and finishes the callback.
 */
package com.android.deviceidentifier.reader.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.gson.internal.DefaultImplementationConstructor;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.UnsafeAllocator;
import com.google.gson.internal.UnsafeInstanceAllocator;
import com.google.gson.internal.ObjectStreamClassAllocator;
import com.google.gson.internal.ObjectInputStreamAllocator;
import com.google.gson.internal.UnsupportedAllocator;
import com.google.gson.reflect.TypeToken;

import callback.ConnectionCallback;
import construct.UnsafeConstructor;
import reedsolomon.GaloisField;
import reedsolomon.GaloisPoly;
import reflection.ReflectionHelper;
import checks.SdkCheck;
import checks.ServiceConnector;

import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentNavigableMap;

/**
 * Has no subclasses; one class covers every role, and most methods switch on kind and cast data
 * and ref to match that role.
 */
public final class ServiceConnectionHandler {

    /**
     * Selects the role: 19 is the encoder, 18 the constructor lookup, odd values bind a service,
     * and even values up to 16 handle connection events.
     */
    public final int kind;
    /**
     * Holds the generator list (kind 19), the reflection helper (kind 18), the reader (binding
     * kinds) or the parent binding handler (event kinds).
     */
    public final Object data;
    /**
     * Holds the GaloisField (kind 19), the instance-creator map (kind 18), the Context (binding
     * kinds) or the ConnectionCallback (event kinds).
     */
    public final Object ref;

    /**
     * Takes data and ref as given; the caller must pass the types that the chosen kind casts to,
     * or later calls fail with ClassCastException.
     */
    public ServiceConnectionHandler(int kind, Object data, Object ref) {
        this.kind = kind;
        this.data = data;
        this.ref = ref;
    }

    // Reed-Solomon: appends numECBytes error correction codewords after the data bytes
    public void correctErrors(int[] toEncode, int numECBytes) {
        // Rejects zero check symbols first, so that when the generator is later read at index
        // numECBytes it has degree at least one.
        if (numECBytes == 0) {
            throw new IllegalArgumentException("No error correction bytes");
        }
        // The last numECBytes slots of toEncode are output, and the remainder are message symbols;
        // for example, length 10 with 4 check symbols leaves 6 data symbols.
        int dataBytes = toEncode.length - numECBytes;
        if (dataBytes <= 0) {
            throw new IllegalArgumentException("No data bytes provided");
        }
        // The list is a cache shared by every call on this encoder: index d holds the generator of
        // degree d, starting from the constant 1 seeded by the field constructor.
        ArrayList generators = (ArrayList) data;
        int cachedCount = generators.size();
        GaloisField field = (GaloisField) ref;
        // Extends the cache only when it is too short; for example, a cache of size 3 asked for 4
        // check symbols builds degrees 3 and 4.
        if (numECBytes >= cachedCount) {
            GaloisPoly lastGenerator = (GaloisPoly) generators.get(generators.size() - 1);
            // Each pass multiplies the last generator by (x + a^(degree-1+generatorBase)), so each
            // cache entry is the product of all factors below it.
            for (int degree = generators.size(); degree <= numECBytes; degree++) {
                int[] factor = new int[2];
                factor[0] = 1;
                // The root exponent is offset by the field's generatorBase; with base 0, degree 1
                // uses a^0 and degree 2 uses a^1.
                int exponent = degree - 1 + field.generatorBase;
                factor[1] = field.expTable[exponent];
                if (factor[0] == 0) {
                    int firstNonZero;
                    for (firstNonZero = 1; firstNonZero < 2 && factor[firstNonZero] == 0; firstNonZero++) {
                    }
                    if (firstNonZero == 2) {
                        factor = new int[]{0};
                    } else {
                        int remaining = 2 - firstNonZero;
                        int[] trimmed = new int[remaining];
                        System.arraycopy(factor, firstNonZero, trimmed, 0, remaining);
                        factor = trimmed;
                    }
                }
                // Cached polynomials must share this encoder's field, because coefficient products
                // are only defined within one table.
                GaloisField generatorField = lastGenerator.field;
                if (!generatorField.equals(field)) {
                    throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
                }
                // A zero polynomial or a zero leading factor makes the product zero, which the
                // else branch stores directly.
                if (!lastGenerator.isZero() && factor[0] != 0) {
                    int[] coefficients = lastGenerator.coefficients;
                    int length = coefficients.length;
                    int factorLength = factor.length;
                    // Coefficients are stored from the highest power down, so a product of lengths
                    // m and n has length m+n-1; for example, [1] times [1,a] gives [1,a].
                    int[] product = new int[length + factorLength - 1];
                    for (int i = 0; i < length; i++) {
                        int coefficient = coefficients[i];
                        for (int j = 0; j < factorLength; j++) {
                            // In a binary Galois field, addition is XOR, so partial products are
                            // accumulated with ^=; for example, [1,a] times [1,b] becomes [1, a^b,
                            // a·b].
                            product[i + j] ^= generatorField.multiply(coefficient, factor[j]);
                        }
                    }
                    lastGenerator = new GaloisPoly(generatorField, product);
                } else {
                    lastGenerator = generatorField.zero;
                }
                // Appending keeps the index equal to the degree, which the get at numECBytes
                // relies on.
                generators.add(lastGenerator);
            }
        }
        // After any extension, the cache holds at least numECBytes+1 entries, so this index is in
        // range.
        GaloisPoly generator = (GaloisPoly) generators.get(numECBytes);
        // Only the data part is copied, so the check slots of toEncode do not affect the
        // remainder.
        int[] receivedCodewordNum = new int[dataBytes];
        System.arraycopy(toEncode, 0, receivedCodewordNum, 0, dataBytes);
        if (dataBytes == 0) {
            throw new IllegalArgumentException();
        }
        // Leading zero symbols are removed so the array length matches the true degree; an
        // all-zero message collapses to [0], and for example [0,0,5,7] becomes [5,7].
        if (dataBytes > 1 && receivedCodewordNum[0] == 0) {
            int firstNonZero;
            for (firstNonZero = 1; firstNonZero < dataBytes && receivedCodewordNum[firstNonZero] == 0; firstNonZero++) {
            }
            if (firstNonZero == dataBytes) {
                receivedCodewordNum = new int[]{0};
            } else {
                int remaining = dataBytes - firstNonZero;
                int[] trimmed = new int[remaining];
                System.arraycopy(receivedCodewordNum, firstNonZero, trimmed, 0, remaining);
                receivedCodewordNum = trimmed;
            }
        }
        if (numECBytes < 0) {
            throw new IllegalArgumentException();
        }
        int length = receivedCodewordNum.length;
        // Allocating numECBytes extra zero slots multiplies the message by x^numECBytes, which
        // leaves room for the check symbols below its lowest term.
        int[] shifted = new int[length + numECBytes];
        for (int i = 0; i < length; i++) {
            shifted[i] = field.multiply(receivedCodewordNum[i], 1);
        }
        // Starts as the shifted message and, after the division loop, holds the remainder, which
        // becomes the check symbols.
        GaloisPoly remainder = new GaloisPoly(field, shifted);
        if (!field.equals(generator.field)) {
            throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
        }
        if (generator.isZero()) {
            throw new IllegalArgumentException("Divide by 0");
        }
        int generatorDegree = generator.getDegree();
        int[] generatorCoefficients = generator.coefficients;
        // Reads the coefficient of x^degree from the highest-first array; this is the term the
        // division cancels at each step.
        int leadingTerm = generatorCoefficients[generatorCoefficients.length - 1 - generatorDegree];
        if (leadingTerm == 0) {
            throw new ArithmeticException();
        }
        // The leading coefficient is inverted through the log and exp tables, so the division
        // needs no field inverse call.
        int logLeading = field.logTable[leadingTerm];
        // With a^log times a^(size-1-log) equal to a^(size-1), which is 1 in the multiplicative
        // group, exponent size-1-log gives the inverse.
        int inverseExponent = field.size - logLeading - 1;
        int inverseLeading = field.expTable[inverseExponent];
        GaloisPoly quotient;
        GaloisPoly zero = quotient = field.zero;
        GaloisPoly term;
        // Long division stops once the remainder's degree falls below the generator's or the
        // remainder is zero. Each step subtracts (by XOR) a scaled, shifted generator, which
        // cancels the remainder's leading term.
        for (; remainder.getDegree() >= generator.getDegree() && !remainder.isZero(); remainder = remainder.addOrSubtract(term)) {
            int degreeDifference = remainder.getDegree() - generator.getDegree();
            int remainderDegree = remainder.getDegree();
            int[] remainderCoefficients = remainder.coefficients;
            // The scale is the remainder's leading coefficient times the inverse generator lead,
            // so the generator term has the same leading coefficient.
            int scale = field.multiply(remainderCoefficients[remainderCoefficients.length - 1 - remainderDegree], inverseLeading);
            if (degreeDifference < 0) {
                throw new IllegalArgumentException();
            }
            GaloisField generatorField = generator.field;
            if (scale == 0) {
                term = generatorField.zero;
            } else {
                // Copying the generator into a longer array leaves trailing zeros, which
                // multiplies it by x^degreeDifference as well as by scale.
                int count = generatorCoefficients.length;
                int[] product = new int[count + degreeDifference];
                for (int i = 0; i < count; i++) {
                    product[i] = generatorField.multiply(generatorCoefficients[i], scale);
                }
                term = new GaloisPoly(generatorField, product);
            }
            if (degreeDifference < 0) {
                throw new IllegalArgumentException();
            }
            GaloisPoly monomial;
            if (scale == 0) {
                monomial = zero;
            } else {
                // The monomial scale·x^diff needs diff+1 slots, with scale at index 0 because
                // coefficients are stored highest-first.
                degreeDifference++;
                int[] monomialCoefficients = new int[degreeDifference];
                monomialCoefficients[0] = scale;
                monomial = new GaloisPoly(field, monomialCoefficients);
            }
            quotient = quotient.addOrSubtract(monomial);
        }
        int[] remainderCoefficients = remainder.coefficients;
        // A remainder shorter than numECBytes has a zero high-order term, so zeros fill the front
        // of the check slots; for example, 4 slots and 3 coefficients give one zero, then the
        // three values.
        int padding = numECBytes - remainderCoefficients.length;
        for (int i = 0; i < padding; i++) {
            toEncode[dataBytes + i] = 0;
        }
        // Writes the remainder in place, so after the call toEncode holds the data symbols
        // followed by exactly numECBytes check symbols.
        System.arraycopy(remainderCoefficients, 0, toEncode, dataBytes + padding, remainderCoefficients.length);
    }

    /**
     * Tries sources in a fixed order: a creator registered for the full generic type, then one for
     * the raw class, then the class's no-argument constructor, then defaults for collection and
     * map interfaces, then allocation without a constructor.
     */
    public ObjectConstructor constructorFor(TypeToken typeToken) {
        Type type = typeToken.getType();
        Class rawType = typeToken.getRawType();
        // A creator keyed by the full parameterized type takes precedence over one keyed only by
        // the raw class.
        Map instanceCreators = (Map) ref;
        ObjectConstructor registered = (ObjectConstructor) instanceCreators.get(type);
        if (registered == null) registered = (ObjectConstructor) instanceCreators.get(rawType);
        if (registered != null) return registered;
        ConnectionCallback defaultConstructor = null;
        try {
            // The null parameter list looks up the no-argument constructor; a class without one
            // throws NoSuchMethodException, which is ignored so the later fallbacks run.
            AccessibleObject declaredConstructor = rawType.getDeclaredConstructor(null);
            // Constructors that are not accessible are opened through the reflection helper held
            // in data, so that private no-argument constructors can still be called.
            if (!declaredConstructor.isAccessible()) {
                ((ReflectionHelper) data).makeAccessible(declaredConstructor);
            }
            defaultConstructor = new ConnectionCallback(declaredConstructor, 13);
        } catch (NoSuchMethodException e) {
        }
        if (defaultConstructor != null) {
            return defaultConstructor;
        }
        ObjectConstructor constructor;
        // More specific interfaces are tested first, because a SortedSet is also a Set and a
        // Collection; each matching branch gets a distinct selector value.
        if (Collection.class.isAssignableFrom(rawType)) {
            if (SortedSet.class.isAssignableFrom(rawType)) {
                constructor = new DefaultImplementationConstructor(4);
            } else if (EnumSet.class.isAssignableFrom(rawType)) {
                // EnumSet needs the full type, not only the raw class, so that type is passed on.
                constructor = new ConnectionCallback(type, 14);
            } else if (Set.class.isAssignableFrom(rawType)) {
                constructor = new DefaultImplementationConstructor(5);
            } else if (Queue.class.isAssignableFrom(rawType)) {
                constructor = new DefaultImplementationConstructor(6);
            } else {
                constructor = new DefaultImplementationConstructor(7);
            }
        } else if (Map.class.isAssignableFrom(rawType)) {
            // ConcurrentNavigableMap is checked before ConcurrentMap and SortedMap, because it
            // extends both.
            if (ConcurrentNavigableMap.class.isAssignableFrom(rawType)) {
                constructor = new DefaultImplementationConstructor(8);
            } else if (ConcurrentMap.class.isAssignableFrom(rawType)) {
                constructor = new DefaultImplementationConstructor(0);
            } else if (SortedMap.class.isAssignableFrom(rawType)) {
                constructor = new DefaultImplementationConstructor(1);
            } else if (type instanceof ParameterizedType
                    && !String.class
                    .isAssignableFrom(
                            TypeToken
                                    .get(((ParameterizedType) type).getActualTypeArguments()[0])
                                    .getRawType())) {
                // Maps whose first type argument (the key type) is not a String get this selector.
                // Raw maps, and maps whose key type is String or a subtype, reach the final
                // branch.
                constructor = new DefaultImplementationConstructor(2);
            } else {
                constructor = new DefaultImplementationConstructor(3);
            }
        } else {
            constructor = null;
        }
        // A null result means the raw type is neither a Collection nor a Map.
        if (constructor != null) {
            return constructor;
        }
        // As a last resort, the returned constructor carries the raw and full types plus an
        // allocator that creates instances without running any constructor.
        UnsafeConstructor unsafeConstructor = new UnsafeConstructor();
        unsafeConstructor.rawType = rawType;
        unsafeConstructor.type = type;
        UnsafeAllocator allocator;
        // Allocators are tried in a fixed order: sun.misc.Unsafe.allocateInstance through its
        // theUnsafe field, then ObjectStreamClass, then ObjectInputStream, and
        // UnsupportedAllocator if all three fail. This lookup runs on every call that gets this
        // far.
        try {
            Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
            Field declaredField = unsafeClass.getDeclaredField("theUnsafe");
            declaredField.setAccessible(true);
            Object unsafe = declaredField.get(null);
            Method method = unsafeClass.getMethod("allocateInstance", Class.class);
            allocator = new UnsafeInstanceAllocator(unsafe, method);
        } catch (Exception e) {
            // getConstructorId is called for Object.class, and that id is later passed to
            // ObjectStreamClass.newInstance together with the target class.
            try {
                Class[] parameterTypes = {Class.class};
                Method declaredMethod = ObjectStreamClass.class.getDeclaredMethod("getConstructorId", parameterTypes);
                declaredMethod.setAccessible(true);
                int constructorId = (Integer) declaredMethod.invoke(null, Object.class);
                Class[] newInstanceTypes = {Class.class, int.class};
                Method newInstance = ObjectStreamClass.class.getDeclaredMethod("newInstance", newInstanceTypes);
                newInstance.setAccessible(true);
                allocator = new ObjectStreamClassAllocator(constructorId, newInstance);
            } catch (Exception e1) {
                // This tries the two-argument ObjectInputStream.newInstance(Class, Class) that
                // some runtimes provide.
                try {
                    Class[] parameterTypes = {Class.class, Class.class};
                    Method newInstance = ObjectInputStream.class.getDeclaredMethod("newInstance", parameterTypes);
                    newInstance.setAccessible(true);
                    allocator = new ObjectInputStreamAllocator(newInstance);
                } catch (Exception e2) {
                    // When every reflective route fails, an allocator is still returned, so
                    // callers always receive a non-null constructor.
                    allocator = new UnsupportedAllocator();
                }
            }
        }
        unsafeConstructor.allocator = allocator;
        return unsafeConstructor;
    }

    /**
     * Every branch does the same thing except for the reader type it casts to: it marks the
     * parent's reader as failed and finishes the callback.
     */
    public void onError(Exception exception) {
        // Reached on the child event handlers, whose data is the parent binding handler and whose
        // ref is the callback.
        switch (this.kind) {
            case 0: {
                SdkCheck reader = (ServiceReader) ((ServiceConnectionHandler) data).data;
                // A status of 0 is left unchanged, so an error arriving after a successful read
                // does not overwrite the id result; any other status becomes 2 with the exception
                // stored.
                if (0 != reader.status) {
                    reader.status = 2;
                    reader.label = "连接失败";
                    reader.error = exception;
                }
                ((ConnectionCallback) ref).finish();
                return;
            }
            case 2: {
                SdkCheck reader = (ServiceReader) ((ServiceConnectionHandler) data).data;
                if (0 != reader.status) {
                    reader.status = 2;
                    reader.label = "连接失败";
                    reader.error = exception;
                }
                ((ConnectionCallback) ref).finish();
                return;
            }
            case 4: {
                SdkCheck reader = (ServiceReader) ((ServiceConnectionHandler) data).data;
                if (0 != reader.status) {
                    reader.status = 2;
                    reader.label = "连接失败";
                    reader.error = exception;
                }
                ((ConnectionCallback) ref).finish();
                return;
            }
            case 6: {
                SdkCheck reader = (HonorReader) ((ServiceConnectionHandler) data).data;
                if (0 != reader.status) {
                    reader.status = 2;
                    reader.label = "连接失败";
                    reader.error = exception;
                }
                ((ConnectionCallback) ref).finish();
                return;
            }
            case 8: {
                SdkCheck reader = (VendorReader) ((ServiceConnectionHandler) data).data;
                if (0 != reader.status) {
                    reader.status = 2;
                    reader.label = "连接失败";
                    reader.error = exception;
                }
                ((ConnectionCallback) ref).finish();
                return;
            }
            case 10: {
                SdkCheck reader = (ServiceReader) ((ServiceConnectionHandler) data).data;
                if (0 != reader.status) {
                    reader.status = 2;
                    reader.label = "连接失败";
                    reader.error = exception;
                }
                ((ConnectionCallback) ref).finish();
                return;
            }
            case 12: {
                SdkCheck reader = (VendorReader) ((ServiceConnectionHandler) data).data;
                if (0 != reader.status) {
                    reader.status = 2;
                    reader.label = "连接失败";
                    reader.error = exception;
                }
                ((ConnectionCallback) ref).finish();
                return;
            }
            case 14: {
                SdkCheck reader = (ServiceReader) ((ServiceConnectionHandler) data).data;
                if (0 != reader.status) {
                    reader.status = 2;
                    reader.label = "连接失败";
                    reader.error = exception;
                }
                ((ConnectionCallback) ref).finish();
                return;
            }
            default: {
                SdkCheck reader = (ServiceReader) ((ServiceConnectionHandler) data).data;
                if (0 != reader.status) {
                    reader.status = 2;
                    reader.label = "连接失败";
                    reader.error = exception;
                }
                ((ConnectionCallback) ref).finish();
                return;
            }
        }
    }

    /**
     * Stores the connector on the reader, reads the id, records status 0 on success or 3 with the
     * throwable on failure, then releases the connector and finishes the callback, in that order.
     */
    public void onConnected(ServiceConnector connector) {
        switch (this.kind) {
            case 0: {
                ServiceConnectionHandler parent = (ServiceConnectionHandler) data;
                ServiceReader reader = (ServiceReader) parent.data;
                reader.connector = connector;
                // The query argument differs by kind: kinds 0 and 10 pass 3, kinds 2 and 4 pass 0,
                // and kinds 8, 14 and the default pass 1.
                try {
                    reader.id = connector.query(3);
                    reader.status = 0;
                } catch (Throwable t) {
                    reader.status = 3;
                    reader.error = t;
                }
                // Release runs on both outcomes, after the read, because the read needs the live
                // connection.
                connector.release();
                ((ConnectionCallback) ref).finish();
                return;
            }
            case 2: {
                ServiceConnectionHandler parent = (ServiceConnectionHandler) data;
                ServiceReader reader = (ServiceReader) parent.data;
                reader.connector = connector;
                try {
                    reader.id = connector.query(0);
                    reader.status = 0;
                } catch (Throwable t) {
                    reader.status = 3;
                    reader.error = t;
                }
                connector.release();
                ((ConnectionCallback) ref).finish();
                return;
            }
            case 4: {
                ServiceConnectionHandler parent = (ServiceConnectionHandler) data;
                ServiceReader reader = (ServiceReader) parent.data;
                reader.connector = connector;
                try {
                    reader.id = connector.query(0);
                    reader.status = 0;
                } catch (Throwable t) {
                    reader.status = 3;
                    reader.error = t;
                }
                connector.release();
                ((ConnectionCallback) ref).finish();
                return;
            }
            case 6: {
                ServiceConnectionHandler parent = (ServiceConnectionHandler) data;
                HonorReader reader = (HonorReader) parent.data;
                reader.connector = connector;
                try {
                    HonorReader.readIds(reader);
                    reader.status = 0;
                } catch (Throwable t) {
                    reader.status = 3;
                    reader.error = t;
                }
                connector.release();
                ((ConnectionCallback) ref).finish();
                return;
            }
            case 8: {
                ServiceConnectionHandler parent = (ServiceConnectionHandler) data;
                VendorReader reader = (VendorReader) parent.data;
                reader.connector = connector;
                try {
                    reader.id = connector.query(1);
                    reader.status = 0;
                } catch (Throwable t) {
                    reader.status = 3;
                    reader.error = t;
                }
                connector.release();
                ((ConnectionCallback) ref).finish();
                return;
            }
            case 10: {
                ServiceConnectionHandler parent = (ServiceConnectionHandler) data;
                ServiceReader reader = (ServiceReader) parent.data;
                reader.connector = connector;
                try {
                    reader.id = connector.query(3);
                    reader.status = 0;
                } catch (Throwable t) {
                    reader.status = 3;
                    reader.error = t;
                }
                connector.release();
                ((ConnectionCallback) ref).finish();
                return;
            }
            case 12: {
                ServiceConnectionHandler parent = (ServiceConnectionHandler) data;
                VendorReader reader = (VendorReader) parent.data;
                reader.connector = connector;
                try {
                    // This kind reads through the vendor reader and uses the Context held in the
                    // parent's ref.
                    reader.id = VendorReader.readId(reader, (Context) parent.ref);
                    reader.status = 0;
                } catch (Exception e) {
                    reader.status = 3;
                    reader.error = e;
                }
                connector.release();
                ((ConnectionCallback) ref).finish();
                return;
            }
            case 14: {
                ServiceConnectionHandler parent = (ServiceConnectionHandler) data;
                ServiceReader reader = (ServiceReader) parent.data;
                reader.connector = connector;
                try {
                    reader.id = connector.query(1);
                    reader.status = 0;
                } catch (Throwable t) {
                    reader.status = 3;
                    reader.error = t;
                }
                connector.release();
                ((ConnectionCallback) ref).finish();
                return;
            }
            // The default branch handles the child of kind 16 that the default binding branch
            // creates.
            default: {
                ServiceConnectionHandler parent = (ServiceConnectionHandler) data;
                ServiceReader reader = (ServiceReader) parent.data;
                reader.connector = connector;
                try {
                    reader.id = connector.query(1);
                    reader.status = 0;
                } catch (Throwable t) {
                    reader.status = 3;
                    reader.error = t;
                }
                connector.release();
                ((ConnectionCallback) ref).finish();
                return;
            }
        }
    }

    /**
     * Clears the reader's connector so it no longer holds a connection that has dropped, and
     * finishes the callback; every branch does the same apart from the reader cast.
     */
    public void onDisconnected() {
        switch (this.kind) {
            case 0:
                ((ServiceReader) ((ServiceConnectionHandler) data).data).connector = null;
                ((ConnectionCallback) ref).finish();
                return;
            case 2:
                ((ServiceReader) ((ServiceConnectionHandler) data).data).connector = null;
                ((ConnectionCallback) ref).finish();
                return;
            case 4:
                ((ServiceReader) ((ServiceConnectionHandler) data).data).connector = null;
                ((ConnectionCallback) ref).finish();
                return;
            case 6:
                ((HonorReader) ((ServiceConnectionHandler) data).data).connector = null;
                ((ConnectionCallback) ref).finish();
                return;
            case 8:
                ((VendorReader) ((ServiceConnectionHandler) data).data).connector = null;
                ((ConnectionCallback) ref).finish();
                return;
            case 10:
                ((ServiceReader) ((ServiceConnectionHandler) data).data).connector = null;
                ((ConnectionCallback) ref).finish();
                return;
            case 12:
                ((VendorReader) ((ServiceConnectionHandler) data).data).connector = null;
                ((ConnectionCallback) ref).finish();
                return;
            case 14:
                ((ServiceReader) ((ServiceConnectionHandler) data).data).connector = null;
                ((ConnectionCallback) ref).finish();
                return;
            default:
                ((ServiceReader) ((ServiceConnectionHandler) data).data).connector = null;
                ((ConnectionCallback) ref).finish();
                return;
        }
    }

    /**
     * Runs on a binding handler. Each branch creates its paired child handler with kind one lower,
     * stores a new connector on the reader, and binds an intent to a fixed service and interface
     * name. A failure while binding sets status 2, stores the error and finishes the callback at
     * once.
     */
    public void bindService(ConnectionCallback callback) {
        switch (this.kind) {
            case 1: {
                ServiceReader reader = (ServiceReader) data;
                try {
                    // The child is created before binding, so connection events always find the
                    // reader through this handler.
                    reader.connector = new ServiceConnector(new ServiceConnectionHandler(0, this, callback));
                    Intent intent = new Intent();
                    intent.setAction("com.asus.msa.action.ACCESS_DID");
                    intent.setComponent(new ComponentName("com.asus.msa.SupplementaryDID",
                            "com.asus.msa.SupplementaryDID.SupplementaryDIDService"));
                    reader.connector.bind((Context) ref, intent, "com.asus.msa.SupplementaryDID.IDidAidlInterface");
                } catch (Exception e) {
                    reader.status = 2;
                    reader.error = e;
                    callback.finish();
                }
                return;
            }
            case 3: {
                ServiceReader reader = (ServiceReader) data;
                try {
                    reader.connector = new ServiceConnector(new ServiceConnectionHandler(2, this, callback));
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.coolpad.deviceidsupport",
                            "com.coolpad.deviceidsupport.DeviceIdService"));
                    reader.connector.bind((Context) ref, intent, "com.coolpad.deviceidsupport.IDeviceIdManager");
                } catch (Exception e) {
                    reader.status = 2;
                    reader.error = e;
                    callback.finish();
                }
                return;
            }
            case 5: {
                ServiceReader reader = (ServiceReader) data;
                try {
                    reader.connector = new ServiceConnector(new ServiceConnectionHandler(4, this, callback));
                    Intent intent = new Intent("android.service.action.msa");
                    intent.setPackage("com.android.creator");
                    reader.connector.bind((Context) ref, intent, "com.android.creator.IdsSupplier");
                } catch (Exception e) {
                    reader.status = 2;
                    reader.error = e;
                    callback.finish();
                }
                return;
            }
            case 7: {
                HonorReader reader = (HonorReader) data;
                try {
                    reader.connector = new ServiceConnector(new ServiceConnectionHandler(6, this, callback));
                    Intent intent = new Intent("com.hihonor.id.HnOaIdService");
                    intent.setPackage("com.hihonor.id");
                    reader.connector.bind((Context) ref, intent, "com.hihonor.cloudservice.oaid.IOAIDService");
                } catch (Exception e) {
                    reader.status = 2;
                    reader.error = e;
                    callback.finish();
                }
                return;
            }
            case 9: {
                Context context = (Context) ref;
                VendorReader reader = (VendorReader) data;
                try {
                    reader.connector = new ServiceConnector(new ServiceConnectionHandler(8, this, callback));
                    Intent intent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE");
                    intent.setPackage(reader.resolvePackage(context));
                    reader.connector.bind(context, intent, "com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                } catch (Exception e) {
                    reader.status = 2;
                    reader.error = e;
                    callback.finish();
                }
                return;
            }
            case 11: {
                Context context = (Context) ref;
                ServiceReader reader = (ServiceReader) data;
                try {
                    Intent startIntent = new Intent("com.bun.msa.action.start.service");
                    startIntent.setClassName("com.mdid.msa", "com.mdid.msa.service.MsaKlService");
                    startIntent.putExtra("com.bun.msa.param.pkgname", context.getPackageName());
                    // Before API level 26 a plain startService is used; from then on, the
                    // ContextCompat foreground start is used.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        context.startService(startIntent);
                    } else {
                        androidx.core.content.ContextCompat.startForegroundService(context, startIntent);
                    }
                    // The service is started before the bind, and both intents carry this app's
                    // package name as an extra.
                    reader.connector = new ServiceConnector(new ServiceConnectionHandler(10, this, callback));
                    Intent bindIntent = new Intent("com.bun.msa.action.bindto.service");
                    bindIntent.setClassName("com.mdid.msa", "com.mdid.msa.service.MsaIdService");
                    bindIntent.putExtra("com.bun.msa.param.pkgname", context.getPackageName());
                    reader.connector.bind(context, bindIntent, "com.bun.lib.MsaIdInterface");
                } catch (Exception e) {
                    reader.status = 2;
                    reader.error = e;
                    callback.finish();
                }
                return;
            }
            case 13: {
                VendorReader reader = (VendorReader) data;
                boolean equals;
                Exception failure;
                try {
                    reader.connector = new ServiceConnector(new ServiceConnectionHandler(12, this, callback));
                    // The package check happens in the first try block, so a failure in creating
                    // the connector is reported before any bind is tried.
                    equals = "com.oplus.stdid".equals(reader.packageName);
                } catch (Exception e) {
                    failure = e;
                    reader.status = 2;
                    reader.error = failure;
                    callback.finish();
                    return;
                }
                Context application = (Context) ref;
                try {
                    // Three package names are checked in order; each match binds its own component
                    // and interface name.
                    if (equals) {
                        Intent intent = new Intent();
                        intent.setAction("action.com.oplus.stdid.ID_SERVICE");
                        intent.setComponent(new ComponentName("com.oplus.stdid", "com.oplus.stdid.IdentifyService"));
                        reader.connector.bind(application, intent, "com.oplus.stdid.IStdID");
                        return;
                    }
                    if ("com.coloros.mcs".equals(reader.packageName)) {
                        Intent intent = new Intent();
                        intent.setAction("action.com.oplus.stdid.ID_SERVICE");
                        intent.setComponent(new ComponentName("com.coloros.mcs", "com.oplus.stdid.IdentifyService"));
                        reader.connector.bind(application, intent, "com.oplus.stdid.IStdID");
                        return;
                    }
                    if ("com.heytap.openid".equals(reader.packageName)) {
                        Intent intent = new Intent();
                        intent.setAction("action.com.heytap.openid.OPEN_ID_SERVICE");
                        intent.setComponent(new ComponentName("com.heytap.openid",
                                "com.heytap.openid.IdentifyService"));
                        reader.connector.bind(application, intent, "com.heytap.openid.IOpenID");
                    }
                    // If none of the three package names match, nothing is bound and the callback
                    // is not finished here.
                    return;
                } catch (Exception e) {
                    failure = e;
                }
                reader.status = 2;
                reader.error = failure;
                callback.finish();
                return;
            }
            case 15: {
                ServiceReader reader = (ServiceReader) data;
                try {
                    reader.connector = new ServiceConnector(new ServiceConnectionHandler(14, this, callback));
                    Intent intent = new Intent();
                    intent.setClassName("com.samsung.android.deviceidservice",
                            "com.samsung.android.deviceidservice.DeviceIdService");
                    reader.connector
                            .bind((Context) ref, intent, "com.samsung.android.deviceidservice.IDeviceIdService");
                } catch (Exception e) {
                    reader.status = 2;
                    reader.error = e;
                    callback.finish();
                }
                return;
            }
            default: {
                ServiceReader reader = (ServiceReader) data;
                try {
                    reader.connector = new ServiceConnector(new ServiceConnectionHandler(16, this, callback));
                    Intent intent = new Intent();
                    intent.setClassName("com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService");
                    reader.connector.bind((Context) ref, intent, "com.zui.deviceidservice.IDeviceidInterface");
                } catch (Exception e) {
                    reader.status = 2;
                    reader.error = e;
                    callback.finish();
                }
                return;
            }
        }
    }

    /**
     * Only the constructor-lookup kind shows its creator map; every other kind uses the default
     * Object text.
     */
    @Override
    public String toString() {
        switch (this.kind) {
            case 18:
                return ((Map) this.ref).toString();
            default:
                return super.toString();
        }
    }

    /**
     * Seeds the generator cache with the constant polynomial 1, which is the degree-0 generator,
     * so the first extension can multiply from it.
     */
    public ServiceConnectionHandler(GaloisField field) {
        this.kind = 19;
        this.ref = field;
        ArrayList generators = new ArrayList<>();
        data = generators;
        generators.add(new GaloisPoly(field, new int[]{1}));
    }

    /**
     * Uses the shared ReflectionHelper instance to open inaccessible constructors during lookup.
     */
    public ServiceConnectionHandler(Map instanceCreators) {
        this.kind = 18;
        this.data = ReflectionHelper.INSTANCE;
        this.ref = instanceCreators;
    }

}
