package com.telrorix.mytest;

import java.lang.reflect.Method;

/**
 * Looks up the class named TelroRix at run time by reflection and prints the strings its getVersions
 * method returns.
 */
public class TestGetVersions {
   public static void main(String[]args) throws ClassNotFoundException{
       String[] versions = null;
       try{
           // The name has no package prefix, so the class must sit in the default package on the
           // classpath.
           Class<?> myClass = Class.forName("TelroRix");
           Method method = myClass.getMethod("getVersions");
           Object instance =  myClass.newInstance();
           // The cast expects getVersions to return String[].
           versions = (String[]) method.invoke(instance);
           for (int i = 0; i<versions.length; i++)
           System.out.println(versions[i]);
       }catch (Exception e) {
           // Any lookup, instantiation or invocation failure is printed here rather than rethrown.
           e.printStackTrace();
       }
   }
}
