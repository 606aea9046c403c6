#!/usr/bin/env python3
"""Recomputes the pom's exclude lists: the largest set of Java sources (src/main/java and stubs) that
compiles together, found by dropping the files with errors until none are left, then the tests that compile
against that set. Run by update-excludes.sh, which makes the class path.
Usage: update-excludes.py ROOT CLASSPATH R_SOURCES_DIR [--dry]"""
import sys, os, re, subprocess, tempfile, glob
args = [a for a in sys.argv[1:] if not a.startswith('--')]
root = os.path.abspath(args[0])
cp = args[1]
rsrcs = glob.glob(args[2] + '/**/*.java', recursive=True)
dry = '--dry' in sys.argv
srcs = sorted(glob.glob(root + '/src/main/java/**/*.java', recursive=True) + glob.glob(root + '/stubs/**/*.java', recursive=True))
out = []
tmp = tempfile.mkdtemp()
live = list(srcs)
pat = re.compile(r'^(/.+?\.java):\d+: error:')
for it in range(60):
    open(tmp + '/srcs', 'w').write('\n'.join(live + rsrcs))
    r = subprocess.run(['javac', '-J-Xmx3g', '-nowarn', '-proc:none', '-encoding', 'UTF-8', '-XDshould-stop.ifError=FLOW',
                        '-Xmaxerrs', '1000000', '-d', tmp + '/cls', '-cp', cp, '@' + tmp + '/srcs'],
                       capture_output=True, text=True, errors='replace')
    bad = set(m.group(1) for m in (pat.match(l) for l in r.stderr.splitlines()) if m)
    if r.returncode == 0 and not bad:
        break
    if not bad:
        print(r.stderr[-3000:]); sys.exit(1)
    live = [s for s in live if s not in bad]
    print(f'round {it}: {len(bad)} files with errors, {len(live)} left', file=sys.stderr)
# the tests that compile against that set
tests = sorted(glob.glob(root + '/src/test/java/**/*.java', recursive=True))
tlive = list(tests)
for it in range(30):
    if not tlive: break
    open(tmp + '/tsrcs', 'w').write('\n'.join(tlive))
    r = subprocess.run(['javac', '-J-Xmx3g', '-nowarn', '-proc:none', '-encoding', 'UTF-8', '-XDshould-stop.ifError=FLOW',
                        '-Xmaxerrs', '1000000', '-d', tmp + '/tcls', '-cp', cp + ':' + tmp + '/cls', '@' + tmp + '/tsrcs'],
                       capture_output=True, text=True, errors='replace')
    bad = set(m.group(1) for m in (pat.match(l) for l in r.stderr.splitlines()) if m)
    if r.returncode == 0 and not bad: break
    if not bad:
        print(r.stderr[-3000:]); sys.exit(1)
    tlive = [s for s in tlive if s not in bad]
texcluded = [s for s in tests if s not in set(tlive)]
# tests that compile but don't pass yet stay listed by hand in build-tools/held-tests.txt
held = root + '/build-tools/held-tests.txt'
hold = set(l.strip() for l in open(held) if l.strip()) if os.path.exists(held) else set()
texcluded += [s for s in tests if s not in texcluded and os.path.relpath(s, root + '/src/test/java') in hold]
print(f'tests: {len(tlive)} compile, {len(texcluded)} excluded', file=sys.stderr)
subprocess.run(['rm', '-rf', tmp])
excluded = [s for s in srcs if s not in set(live)]
print(f'{len(live)} compile, {len(excluded)} excluded', file=sys.stderr)
lines = []
for s in excluded:
    rel = os.path.relpath(s, root)
    if rel.startswith('src/main/java/'):
        lines.append('                        <exclude>' + rel[len('src/main/java/'):] + '</exclude>')
    else:
        # stubs/ sources are matched relative to their own root
        lines.append('                        <exclude>' + rel[len('stubs/'):] + '</exclude>')
tlines = ['                        <testExclude>' + os.path.relpath(s, root + '/src/test/java') + '</testExclude>' for s in texcluded]
if dry:
    print('\n'.join(lines + tlines)); sys.exit(0)
pom = root + '/pom.xml'
p = open(pom).read()
p = re.sub(r'(<excludes>\n).*?([ \t]*</excludes>)', lambda m: m.group(1) + ''.join(l + '\n' for l in lines) + m.group(2), p, flags=re.S)
p = re.sub(r'(<testExcludes>\n).*?([ \t]*</testExcludes>)', lambda m: m.group(1) + ''.join(l + '\n' for l in tlines) + m.group(2), p, flags=re.S)
open(pom, 'w').write(p)
