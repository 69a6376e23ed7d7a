/*
 * Keeps one shared table that maps OID display strings to value class names and holds name and
 * short-name entries in both directions, all reached through static methods. Module registries are
 * filled with the instance put methods and then copied into the shared table by registerModule,
 * which records each module id so that it is copied only once. classForOid turns a registered
 * class name into a Class and caches the listed stock classes in static fields. The static lookups
 * and registerProperty lock on the class, so one call's reads or writes are not interleaved with
 * another's.
 */
package com.evveno.c;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 *
 * A very simple implementation of an OID registry.
 * Registers stuff and supports lookup of a name registered by the OID
 *       Some stock classes have been inserted for the common cases.
 */
public class OidRegistry extends Properties {

        /**
         * Shared table behind every static lookup and registration. Bare OID keys hold class
         * names, while keys prefixed 'name.' and 'shortname.' hold the paired names.
         */
        private static OidRegistry db=new OidRegistry();
        /**
         * Maps each module id to the registry copied under it; a key already present makes
         * registerModule skip later copies for that id.
         */
        private static Hashtable loadedRegistries=new Hashtable();

/**
 * Puts an oid with its name and short name into this instance
 */
    public void putNames (String oid,String name,String shortname) {
        // Writes into this instance only; the entries reach the static lookups once this registry
        // is passed to registerModule.
        putName(oid,name);
        putShortName(oid,shortname);
    }

    /**
     * Puts a short name for an oid, in both directions
     */
    public void putShortName(String oid,String shortname) {
        // Both directions share one prefix, so lookupShortName answers either way: after
        // putShortName("1.2.3","ex"), 'shortname.1.2.3' gives "ex" and 'shortname.ex' gives
        // "1.2.3".
        put("shortname."+oid,shortname);
        put("shortname."+shortname,oid);
    }

    /**
     * Puts a name for an oid, in both directions
     */
    public void putName(String oid,String name) {
        // Uses the same two-way layout as putShortName under the 'name.' prefix; a name equal to
        // some other OID string overwrites that OID's entry.
        put("name."+oid,name);
        put("name."+name,oid);
    }

    // cached classes for the stock class names

    static Class cachedClassy,cachedClassC,cachedClassd,cachedClassa;
    static Class cachedClasst,cachedClassF,cachedClassx,cachedClassG;
    static Class cachedClassB,cachedClassj,cachedClassH,cachedClassL;
    static Class cachedClassv,cachedClassK,cachedClassq,cachedClassl;
    static Class cachedClassh,cachedClassA,cachedClasss,cachedClasso;
    static Class cachedClassc,cachedClassD,cachedClassb,cachedClassM;
    static Class cachedClassp,cachedClassk,cachedClassw,cachedClassf;
    static Class cachedClassz,cachedClassE,cachedClassr,cachedClassJ;
    static Class cachedClassu,cachedClassn,cachedClassIb,cachedClassIc;
    static Class cachedClassEe,cachedClassFc,cachedClassHb,cachedClassHa;
    static Class cachedClassAr,cachedClassAp,cachedClassAq,cachedClassAm;
    static Class cachedClassAo;

    /**
     * Lookup a "Class" for an inbound oid
     * @param oid  -- contains the packed oid
     * @return Class pointer, or null if nothing is registered
     */
    public static synchronized Class classForOid(D oid) {
        // The key must match the form registerOid stores, which also comes from toDisplayString.
        // An OID with no entry skips all class loading and returns null.
        String oidstr=oid.toDisplayString();
        String so=db.getProperty(oidstr);
        Class cl=null;
        if (so!=null) {
            // class names without a package are taken from com.evveno.asn1
            if(so.indexOf('.')==-1) {
                // Example: 'Foo' becomes 'com.evveno.asn1.Foo', which matches no cached branch
                // below and is loaded through Class.forName on every call.
                so = "com.evveno.asn1."+so;
            }
            try {

                // Each stock name is loaded once into its own static field and reused afterwards,
                // and these fields are written here under the class lock. The field for
                // com.evveno.c.OctetString is cachedClassc. The cache is keyed by class name, not
                // by OID, so registering an OID again with another class name takes effect at
                // once.
                if (so.equals("com.evveno.c.y")) {
                    cl= (cachedClassy!=null)?cachedClassy:(cachedClassy=forNameOrFail("com.evveno.c.y"));
                } else if (so.equals("com.evveno.c.C")) {
                    cl= (cachedClassC!=null)?cachedClassC:(cachedClassC=forNameOrFail("com.evveno.c.C"));
                } else if (so.equals("com.evveno.c.d")) {
                    cl= (cachedClassd!=null)?cachedClassd:(cachedClassd=forNameOrFail("com.evveno.c.d"));
                } else if (so.equals("com.evveno.c.a")) {
                    cl= (cachedClassa!=null)?cachedClassa:(cachedClassa=forNameOrFail("com.evveno.c.a"));
                } else if (so.equals("com.evveno.c.t")) {
                    cl= (cachedClasst!=null)?cachedClasst:(cachedClasst=forNameOrFail("com.evveno.c.t"));
                } else if (so.equals("com.evveno.c.F")) {
                    cl= (cachedClassF!=null)?cachedClassF:(cachedClassF=forNameOrFail("com.evveno.c.F"));
                } else if (so.equals("com.evveno.c.x")) {
                    cl= (cachedClassx!=null)?cachedClassx:(cachedClassx=forNameOrFail("com.evveno.c.x"));
                } else if (so.equals("com.evveno.c.G")) {
                    cl= (cachedClassG!=null)?cachedClassG:(cachedClassG=forNameOrFail("com.evveno.c.G"));
                } else if (so.equals("com.evveno.c.B")) {
                    cl= (cachedClassB!=null)?cachedClassB:(cachedClassB=forNameOrFail("com.evveno.c.B"));
                } else if (so.equals("com.evveno.c.j")) {
                    cl= (cachedClassj!=null)?cachedClassj:(cachedClassj=forNameOrFail("com.evveno.c.j"));
                } else if (so.equals("com.evveno.c.H")) {
                    cl= (cachedClassH!=null)?cachedClassH:(cachedClassH=forNameOrFail("com.evveno.c.H"));
                } else if (so.equals("com.evveno.c.L")) {
                    cl= (cachedClassL!=null)?cachedClassL:(cachedClassL=forNameOrFail("com.evveno.c.L"));
                } else if (so.equals("com.evveno.c.v")) {
                    cl= (cachedClassv!=null)?cachedClassv:(cachedClassv=forNameOrFail("com.evveno.c.v"));
                } else if (so.equals("com.evveno.c.K")) {
                    cl= (cachedClassK!=null)?cachedClassK:(cachedClassK=forNameOrFail("com.evveno.c.K"));
                } else if (so.equals("com.evveno.c.q")) {
                    cl= (cachedClassq!=null)?cachedClassq:(cachedClassq=forNameOrFail("com.evveno.c.q"));
                } else if (so.equals("com.evveno.c.l")) {
                    cl= (cachedClassl!=null)?cachedClassl:(cachedClassl=forNameOrFail("com.evveno.c.l"));
                } else if (so.equals("com.evveno.c.h")) {
                    cl= (cachedClassh!=null)?cachedClassh:(cachedClassh=forNameOrFail("com.evveno.c.h"));
                } else if (so.equals("com.evveno.c.A")) {
                    cl= (cachedClassA!=null)?cachedClassA:(cachedClassA=forNameOrFail("com.evveno.c.A"));
                } else if (so.equals("com.evveno.c.s")) {
                    cl= (cachedClasss!=null)?cachedClasss:(cachedClasss=forNameOrFail("com.evveno.c.s"));
                } else if (so.equals("com.evveno.c.o")) {
                    cl= (cachedClasso!=null)?cachedClasso:(cachedClasso=forNameOrFail("com.evveno.c.o"));
                } else if (so.equals("com.evveno.c.OctetString")) {
                    cl= (cachedClassc!=null)?cachedClassc:(cachedClassc=forNameOrFail("com.evveno.c.OctetString"));
                } else if (so.equals("com.evveno.c.D")) {
                    cl= (cachedClassD!=null)?cachedClassD:(cachedClassD=forNameOrFail("com.evveno.c.D"));
                } else if (so.equals("com.evveno.c.b")) {
                    cl= (cachedClassb!=null)?cachedClassb:(cachedClassb=forNameOrFail("com.evveno.c.b"));
                } else if (so.equals("com.evveno.c.M")) {
                    cl= (cachedClassM!=null)?cachedClassM:(cachedClassM=forNameOrFail("com.evveno.c.M"));
                } else if (so.equals("com.evveno.c.p")) {
                    cl= (cachedClassp!=null)?cachedClassp:(cachedClassp=forNameOrFail("com.evveno.c.p"));
                } else if (so.equals("com.evveno.c.k")) {
                    cl= (cachedClassk!=null)?cachedClassk:(cachedClassk=forNameOrFail("com.evveno.c.k"));
                } else if (so.equals("com.evveno.c.w")) {
                    cl= (cachedClassw!=null)?cachedClassw:(cachedClassw=forNameOrFail("com.evveno.c.w"));
                } else if (so.equals("com.evveno.c.f")) {
                    cl= (cachedClassf!=null)?cachedClassf:(cachedClassf=forNameOrFail("com.evveno.c.f"));
                } else if (so.equals("com.evveno.c.z")) {
                    cl= (cachedClassz!=null)?cachedClassz:(cachedClassz=forNameOrFail("com.evveno.c.z"));
                } else if (so.equals("com.evveno.c.E")) {
                    cl= (cachedClassE!=null)?cachedClassE:(cachedClassE=forNameOrFail("com.evveno.c.E"));
                } else if (so.equals("com.evveno.c.r")) {
                    cl= (cachedClassr!=null)?cachedClassr:(cachedClassr=forNameOrFail("com.evveno.c.r"));
                } else if (so.equals("com.evveno.c.J")) {
                    cl= (cachedClassJ!=null)?cachedClassJ:(cachedClassJ=forNameOrFail("com.evveno.c.J"));
                } else if (so.equals("com.evveno.c.u")) {
                    cl= (cachedClassu!=null)?cachedClassu:(cachedClassu=forNameOrFail("com.evveno.c.u"));
                } else if (so.equals("com.evveno.c.n")) {
                    cl= (cachedClassn!=null)?cachedClassn:(cachedClassn=forNameOrFail("com.evveno.c.n"));
                } else if (so.equals("com.evveno.b.i.b")) {
                    cl= (cachedClassIb!=null)?cachedClassIb:(cachedClassIb=forNameOrFail("com.evveno.b.i.b"));
                } else if (so.equals("com.evveno.b.i.c")) {
                    cl= (cachedClassIc!=null)?cachedClassIc:(cachedClassIc=forNameOrFail("com.evveno.b.i.c"));
                } else if (so.equals("com.evveno.b.e.e")) {
                    cl= (cachedClassEe!=null)?cachedClassEe:(cachedClassEe=forNameOrFail("com.evveno.b.e.e"));
                } else if (so.equals("com.evveno.b.f.c")) {
                    cl= (cachedClassFc!=null)?cachedClassFc:(cachedClassFc=forNameOrFail("com.evveno.b.f.c"));
                } else if (so.equals("com.evveno.b.h.b")) {
                    cl= (cachedClassHb!=null)?cachedClassHb:(cachedClassHb=forNameOrFail("com.evveno.b.h.b"));
                } else if (so.equals("com.evveno.b.h.a")) {
                    cl= (cachedClassHa!=null)?cachedClassHa:(cachedClassHa=forNameOrFail("com.evveno.b.h.a"));
                } else if (so.equals("com.evveno.b.a.r")) {
                    cl= (cachedClassAr!=null)?cachedClassAr:(cachedClassAr=forNameOrFail("com.evveno.b.a.r"));
                } else if (so.equals("com.evveno.b.a.p")) {
                    cl= (cachedClassAp!=null)?cachedClassAp:(cachedClassAp=forNameOrFail("com.evveno.b.a.p"));
                } else if (so.equals("com.evveno.b.a.q")) {
                    cl= (cachedClassAq!=null)?cachedClassAq:(cachedClassAq=forNameOrFail("com.evveno.b.a.q"));
                } else if (so.equals("com.evveno.b.a.m")) {
                    cl= (cachedClassAm!=null)?cachedClassAm:(cachedClassAm=forNameOrFail("com.evveno.b.a.m"));
                } else if (so.equals("com.evveno.b.a.o")) {
                    cl= (cachedClassAo!=null)?cachedClassAo:(cachedClassAo=forNameOrFail("com.evveno.b.a.o"));
                } else {
                    // Names outside the list above are looked up on each call and are not cached.
                    cl=Class.forName(so);
                }
            } catch(Throwable err) {
                // Any failure is replaced by an Error whose message names the class and the OID
                // key, so callers face no checked exception. This covers a missing class and also
                // a class whose static initialisation throws.
                throw new Error("Can't find class '"+so+"' registered in ASN1OIDRegistry with '"+oidstr+"'");
            }
        }
        // Stays null when the key has no entry.
        return cl;
    }

    /**
     * Lookup an oid/name from the name registry.
     * @param name  an OID or a long name
     * @return  the matching long name or OID, or null
     */
    public static synchronized String lookupName( String name) {
        // The prefix keeps these entries apart from the bare class keys read by classForOid.
        // Because putName stored both directions, an OID returns its name and a name returns its
        // OID.
        return db.getProperty("name."+name);
    }

    /**
     * Look up the short name registered for a name
     * @param name an OID or a short name
     * @return the matching short name or OID, or null
     */
    public static synchronized String lookupShortName( String name) {
        // Uses the same prefix scheme as lookupName under 'shortname.'; both directions come from
        // putShortName.
        return db.getProperty("shortname."+name);
    }


    /**
     * Register an OID with a class name
     * @param oid ASN.1 object oid
     * @param className
     *   java class name; names without a package are taken from com.evveno.asn1
     */
    public static void registerOid(D oid,String className) {
      // Stores under the bare display string, which is the key classForOid reads. This method has
      // no lock of its own and takes the class lock through registerProperty.
      registerProperty(oid.toDisplayString(),className);
    }

    /**
     * Register another property with this registry
     * @param key - name
     * @param value  - class name
     */
    public static synchronized void registerProperty(String key,String value) {
        // Silently overwrites any earlier value for the key; the underlying Hashtable rejects a
        // null key or value with NullPointerException.
        db.put(key,value);
    }

    /**
     * Register a standard set of oids
     *
     * @param moduleId
     */
    public static void loadModule(String moduleId) {

        try {
            OidRegistry reg=null;

            // Only these four ids are accepted. Each call builds a new module instance, even when
            // registerModule then skips the id as already loaded.
            if ("com.evveno.security.pkcs12".equals(moduleId)) {  reg=new com.evveno.pkcs12.asn1.Pkcs12Module(); } else if ("com.evveno.security.pkcs7".equals(moduleId)) { reg=new com.evveno.b.f.Pkcs7Module(); } else if ("com.evveno.security.pkcs1".equals(moduleId)) { reg=new com.evveno.b.e.Pkcs1Module();} else if ("com.evveno.security.x509".equals(moduleId)) { reg=new com.evveno.b.a.X509Module();  } else { throw new Error("In ASN1OIDRegistry : module '"+moduleId+"' not supported");
            }
            registerModule(moduleId,reg);
        } catch (Throwable t) {
            // Every throwable is rewrapped, including the unsupported-module Error above, so that
            // message arrives as "In ASN1OIDRegistry: In ASN1OIDRegistry : module 'x' not
            // supported". Only the message text of the original throwable is carried over.
            throw new Error("In ASN1OIDRegistry: "+t.getMessage());
        }
    }

    /**
     *
     * Load a standard module
     *   or a custom registry; each module id is loaded only once
     * @param moduleId   string that identifies the module
     * @param reg OidRegistry
     */
    public static void registerModule(String moduleId,Properties reg)  {
        // A module id already present ends the call, even if reg holds different entries. A null
        // moduleId throws NullPointerException from the Hashtable.
        if (loadedRegistries.get(moduleId)!= null) {
           return;
        }
        // The id is recorded before any entries are copied, so a failure during the copy still
        // leaves the id marked as loaded.
        loadedRegistries.put(moduleId,reg);
        // propertyNames also walks any defaults of reg and expects every key to be a String.
        Enumeration enu=reg.propertyNames();
        while(enu.hasMoreElements()) {
            String key=(String)enu.nextElement();
            // Each entry takes the lock separately, so lookups can run between entries, and a
            // later module overwrites keys that an earlier one set. getProperty returns null for a
            // non-String value, and db then rejects that null.
            registerProperty(key,reg.getProperty(key));
        }
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
     * same message, so callers need no throws clause. Inside classForOid, the Throwable catch
     * still turns it into an Error.
     */
    static Class forNameOrFail(String name) {
        try {
           return Class.forName(name);
        } catch (ClassNotFoundException t) {
            throw new NoClassDefFoundError(t.getMessage());
        }
    }
}
