/*
 * Decides whether one dotted version string is newer than another by parsing each into numeric
 * major, minor and build parts and comparing them in that order.
 */
package com.torvobex.utils;

public class BuildParser {

    /**
     * For "1.2.3" against "1.3", minor 3 beats 2 and the result is true; equal versions give
     * false, and so does a null for either input.
     */
    public boolean isNewerVersion(String currentBuild,String newerBuild){
        boolean res = false;

        BuildStruct currentVer = parseVersionNumber(currentBuild);
        BuildStruct newerVer = parseVersionNumber(newerBuild);

        //first check
        if(currentVer == null || newerVer == null){
            res = false;
        }else if( newerVer.major > currentVer.major){
            res = true;
        }else if( newerVer.major < currentVer.major){
            res = false;
        }else if( newerVer.minor > currentVer.minor){
            res = true;
        }else if( newerVer.minor < currentVer.minor){
            res = false;
        }else if( newerVer.build > currentVer.build){
            res = true;
        }

        return res;
    }

    /**
     * Parts beyond the third are ignored and missing parts stay 0, so "2" parses the same as
     * "2.0.0"; a non-numeric part makes Integer.parseInt throw.
     */
    private BuildStruct parseVersionNumber(String ver){
        BuildStruct res = null;
        if(ver == null) return null;

        res = new BuildStruct();
        String values[] = ver.split("\\.");
        if(values == null || values.length == 0){
            return null;
        }else{
            res.major = Integer.parseInt(values[0]);

            if(values.length > 1){
                res.minor = Integer.parseInt(values[1]);
            }
            if(values.length > 2){
                res.build = Integer.parseInt(values[2]);
            }
        }

        return res;
    }

    private class BuildStruct{
        public int major    = 0;
        public int minor    = 0;
        public int build    = 0;
    }
}
