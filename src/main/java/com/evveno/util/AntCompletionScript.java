/*
 * Generates a Perl shell-completion helper for Ant command lines and writes it to disk. main first
 * picks an unused output file name. buildScript then appends the whole script text to the shared
 * static script field, and main encodes that text and writes it in one call. The order matters
 * because main reads script only after buildScript has filled it. Since buildScript appends rather
 * than assigns, a second call would leave the text in the field twice.
 */
package com.evveno.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AntCompletionScript
{
        /**
         * Accumulates the generated text; it starts empty and only ever grows by appending, so its
         * contents depend on how many times buildScript has run.
         */
        private static String script = "";
        /**
         * Ends every generated line with a carriage return and line feed, so the written script
         * has Windows-style line endings whatever platform runs this code.
         */
        private static String lineSeparator = "\r\n";

        /**
         * Appends the script in two pieces, a comment header and then the Perl code; backslashes
         * in the Java literals are doubled so that Perl receives single ones, for example a
         * doubled backslash before s reaches Perl as the whitespace class.
         */
        private static void buildScript()
        {
                // Every header line starts with #, so Perl ignores it when the script runs; it
                // holds the licence text and shows how to register the script for Bash and Z-Shell
                // completion.
                script += "#!/usr/bin/perl " + lineSeparator
                                + "#   "  + lineSeparator
                                + "# Copyright 2001,2004 The Apache Software Foundation    " + lineSeparator
                                + "#   "  + lineSeparator
                                + "#  Licensed under the Apache License, Version 2.0 (the \"License\");    "
                                + lineSeparator
                                + "#  you may not use this file except in compliance with the License. "
                                + lineSeparator
                                + "#  You may obtain a copy of the License at  " + lineSeparator
                                + "#   "  + lineSeparator
                                + "#      http://www.apache.org/licenses/LICENSE-2.0   " + lineSeparator
                                + "#       "  + lineSeparator
                                + "#  Unless required by applicable law or agreed to in writing, software  "
                                + lineSeparator
                                + "#  distributed under the License is distributed on an \"AS IS\" BASIS,  "
                                + lineSeparator
                                + "#  WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied. "
                                + lineSeparator
                                + "#  See the License for the specific language governing permissions and  "
                                + lineSeparator + "#  limitations under the License.   " + lineSeparator
                                + "#   "  + lineSeparator
                                + "# A script to allow Bash or Z-Shell to complete an Ant command-line.    "
                                + lineSeparator + "#   "  + lineSeparator
                                + "# To install for Bash 2.0 or better, add the following to ~/.bashrc:    "
                                + lineSeparator + "#   "  + lineSeparator
                                + "#     $ complete -C complete-ant-cmd ant build.sh   "
                                + lineSeparator + "#   "  + lineSeparator
                                + "# To install for Z-Shell 2.5 or better, add the following to ~/.zshrc:  "
                                + lineSeparator + "#   "  + lineSeparator
                                + "#     function ant_complete () {    " + lineSeparator
                                + "#         local args_line args  " + lineSeparator
                                + "#         read -l args_line "  + lineSeparator
                                + "#         set -A args $args_line    " + lineSeparator
                                + "#         set -A reply $(COMP_LINE=$args_line complete-ant-cmd ${args[1]} $1)   "
                                + lineSeparator + "#     } "  + lineSeparator
                                + "#     compctl -K ant_complete ant build.sh  " + lineSeparator
                                + "#       "  + lineSeparator
                                + "# @author John Doe <jdoe@mail.example>  "
                                + lineSeparator + "    " + lineSeparator;
                // The Perl body reads the line being completed from COMP_LINE and takes the ant
                // command and the current word from its arguments. A word starting with - is
                // matched by prefix against the fixed option list. A word following -f or
                // -buildfile is completed from .xml files globbed with that prefix. Anything else
                // is completed from targets, taken as the first token of each indented line of the
                // -projecthelp output and cached beside the build file. For example, dir/build.xml
                // caches to dir/.ant-targets-build.xml and is rerun only when the build file is
                // newer than the cache.
                script += "my $cmdLine = $ENV{'COMP_LINE'};    " + lineSeparator
                                + "my $antCmd = $ARGV[0];  " + lineSeparator
                                + "my $word = $ARGV[1];    " + lineSeparator + "    "
                                + lineSeparator + "my @completions;    "
                                + lineSeparator + "if ($word =~ /^-/) {    "
                                + lineSeparator
                                + "    list( restrict( $word, getArguments() ));   " + lineSeparator
                                + "} elsif ($cmdLine =~ /-(f|buildfile)\\s+\\S*$/) { "
                                + lineSeparator + "    list( getBuildFiles($word) );   "
                                + lineSeparator + "} else {    " + lineSeparator
                                + "    list( restrict( $word, getTargets() )); "
                                + lineSeparator + "}   " + lineSeparator + "    "
                                + lineSeparator + "exit(0);    " + lineSeparator + "    "
                                + lineSeparator + "sub list {  " + lineSeparator
                                + "    for (@_) {  " + lineSeparator
                                + "        print \"$_\n\"; " + lineSeparator
                                + "    }   " + lineSeparator + "}   " + lineSeparator + "    "
                                + lineSeparator + "sub restrict {  " + lineSeparator
                                + "    my ($word, @completions) = @_;  " + lineSeparator
                                + "    grep( /^\\Q$word\\E/, @completions ); "
                                + lineSeparator + "}   " + lineSeparator + "    "
                                + lineSeparator + "sub getArguments {  " + lineSeparator
                                + "    qw(-buildfile -debug -emacs -f -find -help -listener -logfile   "
                                + lineSeparator
                                + "       -logger -projecthelp -quiet -verbose -version);  "
                                + lineSeparator + "}   " + lineSeparator + "    "
                                + lineSeparator + "    "+ lineSeparator + "sub getBuildFiles { "
                                + lineSeparator + "    my ($word) = @_;    " + lineSeparator
                                + "    grep( /\\.xml$/, glob( \"$word*\" ));    "
                                + lineSeparator + "}   " + lineSeparator + "    "
                                + lineSeparator + "sub getTargets {    " + lineSeparator
                                + "    " + lineSeparator + "    # Look for build-file   "
                                + lineSeparator + "    my $buildFile = 'build.xml';    "
                                + lineSeparator
                                + "    if ($cmdLine =~ /-(f|buildfile)\\s+(\\S+)/) { "
                                + lineSeparator + "        $buildFile = $2;    "
                                + lineSeparator + "    }   " + lineSeparator
                                + "    return () unless (-f $buildFile);   "
                                + lineSeparator + "    " + lineSeparator
                                + "    # Run \"ant -projecthelp\" to list targets.  Keep a cache of results in a   "
                                + lineSeparator + "    # cache-file.   " + lineSeparator
                                + "    my $cacheFile = $buildFile; " + lineSeparator
                                + "    $cacheFile =~ s|(.*/)?(.*)|${1}.ant-targets-${2}|;  "
                                + lineSeparator
                                + "    if ((!-e $cacheFile) || (-M $buildFile) < (-M $cacheFile)) {    "
                                + lineSeparator
                                + "        open( CACHE, '>'.$cacheFile ) || die \"can't write $cacheFile: $!\n\"; "
                                + lineSeparator
                                + "        open( HELP, \"$antCmd -projecthelp -f '$buildFile'|\" ) || return();    "
                                + lineSeparator + "        my %targets;    "
                                + lineSeparator + "        while( <HELP> ) {   "
                                + lineSeparator + "            if (/^\\s+(\\S+)/) {  "
                                + lineSeparator + "                $targets{$1}++; "
                                + lineSeparator + "            }   " + lineSeparator
                                + "        }   " + lineSeparator
                                + "        my @targets = sort keys %targets;   "
                                + lineSeparator
                                + "        for (@targets) { print CACHE \"$_\n\"; }    "
                                + lineSeparator + "        return @targets;    "
                                + lineSeparator + "    }   " + lineSeparator
                                + "        " + lineSeparator
                                + "    # Read the target-cache " + lineSeparator
                                + "    open( CACHE, $cacheFile ) || die \"can't read $cacheFile: $!\n\";  "
                                + lineSeparator + "    my @targets;    " + lineSeparator
                                + "    while (<CACHE>) {   " + lineSeparator
                                + "        chop;   " + lineSeparator
                                + "        s/\r$//;  # for Cygwin  " + lineSeparator
                                + "        push( @targets, $_ );   " + lineSeparator
                                + "    }   " + lineSeparator + "    close( CACHE ); "
                                + lineSeparator + "    @targets;   " + lineSeparator
                                + "    " + lineSeparator + "}   " + lineSeparator;
        }

        public static void main(String[] args)
        {
           // Tries testBinary.html first, then testBinary0.html, testBinary1.html and so on until
           // a name does not exist, so files left by earlier runs are not overwritten.
           File theFile = new File("testBinary.html");
           int i = 0;
           while (theFile.exists())
           {
              // i is used before it is incremented, so the numbered names start at 0 rather than
              // 1.
              theFile = new File("testBinary"+i+".html");
              i++;
           }

           // buildScript must run before the bytes are taken; otherwise script is still empty and
           // an empty file would be written.
           buildScript();
	   // getBytes without a charset encodes with the platform default encoding.
	   byte[] theBytes = script.getBytes();
           try{
	     // Opening the stream creates the file, whose name did not exist when the loop above
	     // checked it.
	     FileOutputStream fout = new FileOutputStream(theFile);
	     fout.write(theBytes,0,theBytes.length);
	     fout.flush();
	     fout.close();
           }
           catch(IOException ex)
           {
             // A failed open or write is only reported on standard error, and main still returns
             // normally.
             ex.printStackTrace();
           }
           
        }

}
