#!/usr/bin/env bash
# Starts a real Eclipse 4.26 IDE (Debian's bundles, SWT and OSGi services from Maven Central) with the
# plug-in and the stand-ins of stubs/.
#   bash eclipse.sh [WORKSPACE]   builds if needed and starts the IDE
#   bash eclipse.sh test          (run by `mvn verify`) runs the tests inside the IDE, under Xvfb when
#                                 there is no display; prints "N passed, N failed"
#                                 (TESTS=ClassA,ClassB runs only those test classes)
set -eu
cd "$(dirname "$0")"
top=$PWD
mode=run
[ "${1:-}" = test ] && { mode=test; shift; }
jar=target/org.galnetia.eaintegration-1.0.0.jar
if [ ! -f "$jar" ] || [ ! -f target/native/libSSEclipse.so ]; then
	mvn -q package -DskipTests
fi
plugins=/usr/lib/eclipse/plugins
osgi=$(readlink -f $plugins/org.eclipse.osgi_*.jar)
launcher=$(readlink -f $plugins/org.eclipse.equinox.launcher_*.jar)

run=$top/target/eclipse-$mode
rm -rf "$run/configuration"
mkdir -p "$run/configuration"
bundles=()
for f in $plugins/*.jar; do
	# Debian's JDT debug model and launching bundles lack their inner jars: target/host has them
	case $(basename "$f") in org.eclipse.osgi_*|org.eclipse.equinox.launcher_*|org.eclipse.jdt.debug_*|org.eclipse.jdt.launching_*) continue ;; esac
	bundles+=("$(readlink -f "$f")")
done
for j in org.apache.felix.scr equinox-event batik-css batik-util batik-i18n batik-gui-util batik-constants \
		sac icu4j jna jna-platform xz atinject-jsr330-api geronimo-annotation-1.3-spec commons-jxpath; do
	bundles+=("$(readlink -f /usr/share/java/$j.jar)")
done
for f in target/host/*.jar; do bundles+=("$top/$f"); done
bundles+=("$top/$jar" "$top/target/org.galnetia.eaintegration-1.0.0-stubs.jar")
if [ $mode = test ]; then
	bundles+=("$top/target/org.galnetia.eaintegration-1.0.0-tests.jar")
fi
entries=()
for b in "${bundles[@]}"; do
	case $(basename "$b") in
		equinox-common*|org.eclipse.equinox.common*) entries+=("reference:file:$b@2:start") ;;
		org.apache.felix.scr*|equinox-event*|org.eclipse.equinox.event*) entries+=("reference:file:$b@2:start") ;;
		eclipse-core-runtime*|org.eclipse.core.runtime*) entries+=("reference:file:$b@start") ;;
		*) entries+=("reference:file:$b") ;;
	esac
done
{
	echo "osgi.bundles=$(IFS=,; echo "${entries[*]}")"
	echo "osgi.bundles.defaultStartLevel=4"
	echo "osgi.framework=file:$osgi"
	echo "eclipse.application=org.eclipse.ui.ide.workbench"
} > "$run/configuration/config.ini"

props=(-Djava.library.path="$top/target/native")
workspace=$(realpath -m "${1:-$top/target/workspace}")
cd "$run"    # the plug-in's log file lands here
if [ $mode = run ]; then
	cmd=(java "${props[@]}" -jar "$launcher" -configuration "$run/configuration" -data "$workspace" -clean -consoleLog -nosplash)
	[ -z "${DISPLAY:-}" ] && cmd=(xvfb-run -a -s "-screen 0 1280x1024x24" "${cmd[@]}")
	exec "${cmd[@]}"
fi
# Each test class runs in an IDE of its own (fresh workspace and data folder), in AllTests' order.
classes=${TESTS:-$(grep -o '[A-Za-z]*Test\.class' "$top/src/test/java/org/galnetia/eaintegration/test/AllTests.java" | sed 's/\.class//' | tr '\n' ' ')}
passed=0 failed=0
: > "$run/output.log"
for class in ${classes//,/ }; do
	rm -rf "$run/workspace" "$run/data"
	mkdir -p "$run/data"
	cmd=(java "${props[@]}" -Deaintegration.test=true -Deaintegration.data="$run/data" -Deaintegration.tests="$class"
		-jar "$launcher" -configuration "$run/configuration" -data "$run/workspace" -clean -consoleLog -nosplash)
	[ -z "${DISPLAY:-}" ] && cmd=(xvfb-run -a -s "-screen 0 1280x1024x24" "${cmd[@]}")
	timeout 900 "${cmd[@]}" > "$run/class.log" 2>&1 || true
	cat "$run/class.log" >> "$run/output.log"
	grep -E '^FAILED|^[0-9]+ passed, [0-9]+ failed$' "$run/class.log" | sed "s/^/$class: /"
	line=$(grep -E '^[0-9]+ passed, [0-9]+ failed$' "$run/class.log" | tail -1 || true)
	if [ -n "$line" ]; then
		passed=$((passed + ${line%% *}))
		f=${line#*, }; failed=$((failed + ${f%% *}))
	else
		failed=$((failed + 1))
	fi
done
echo "$passed passed, $failed failed"
[ "$failed" -eq 0 ]
