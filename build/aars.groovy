// Build step (generate-sources): unpacks the AAR dependencies onto the class path, jetifies the ones
// that still use the support library, packs every res/ with the app's by Debian's aapt into
// target/resources.ap_, generates R, and writes Robolectric's test_config.properties.
import java.util.zip.ZipFile
import com.android.tools.build.jetifier.core.config.ConfigParser
import com.android.tools.build.jetifier.processor.FileMapping
import com.android.tools.build.jetifier.processor.Processor

def base = project.basedir
def target = new File(project.build.directory)
def classes = new File(project.build.outputDirectory)
def testClasses = new File(project.build.testOutputDirectory)
def gen = new File(target, 'generated-sources/aapt')
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def apk = new File(target, 'resources.ap_')
[classes, testClasses, gen].each { it.mkdirs() }

def direct = project.dependencies.collect { "${it.groupId}:${it.artifactId}" } as Set
def aars = project.artifacts.findAll { it.type == 'aar' }
        .sort { direct.contains("${it.groupId}:${it.artifactId}") ? 0 : 1 }

def classText = { File jar ->
    def z = new ZipFile(jar)
    try {
        z.entries().findAll { it.name.endsWith('.class') }.collect { new String(z.getInputStream(it).bytes, 'ISO-8859-1') }
    } finally { z.close() }
}
def unzip = { File zip, File into, Closure keep ->
    def z = new ZipFile(zip)
    try {
        z.entries().each { e ->
            if (e.directory || !keep(e.name)) return
            def out = new File(into, e.name)
            out.parentFile.mkdirs()
            out.bytes = z.getInputStream(e).bytes
        }
    } finally { z.close() }
}
def signature = { String n -> n.startsWith('META-INF/') && (n ==~ /.*\.(SF|RSA|DSA|EC)$/) || n == 'module-info.class' }

def jetifier = null
def resDirs = []
def rPackages = [] as Set
def usedR = [] as Set
aars.each { a ->
    def dir = new File(target, "aars/${a.groupId}-${a.artifactId}")
    def stamp = new File(dir, '.unpacked')
    if (!stamp.exists()) {
        dir.deleteDir()
        File aar = a.file
        def inner = new File(target, "aars/tmp-${a.artifactId}.jar")
        unzip(aar, new File(target, "aars/tmp-${a.artifactId}"), { it == 'classes.jar' })
        def cj = new File(target, "aars/tmp-${a.artifactId}/classes.jar")
        def text = cj.exists() ? classText(cj) : []
        if (text.any { it.contains('android/support/') } && !text.any { it.contains('androidx/') }) {
            if (jetifier == null) {
                jetifier = Processor.getField('Companion').get(null)
                        .createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null)
            }
            def out = new File(target, "aars/jetified-${a.artifactId}.aar")
            jetifier.transform2([new FileMapping(aar, out)] as Set, true, false)
            aar = out
        }
        unzip(aar, dir, { true })
        new File(target, "aars/tmp-${a.artifactId}").deleteDir()
        stamp.text = ''
    }
    def into = a.scope == 'test' ? testClasses : classes
    def jars = [new File(dir, 'classes.jar')] + (new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') } ?: [])
    jars.findAll { it.exists() }.each { j ->
        unzip(j, into, { !signature(it) })
        classText(j).each { t -> (t =~ /([a-z][A-Za-z0-9_]*(?:\/[A-Za-z0-9_]+)+)\/R\$/).each { usedR << it[1].replace('/', '.') } }
    }
    def pkg = (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)
    if (pkg.find()) rPackages << pkg.group(1)
    def res = new File(dir, 'res')
    if (res.directory) {
        def fixed = new File(dir, '.resfixed')
        if (!fixed.exists()) {
            res.eachFileRecurse { f ->
                if (!f.file || !f.name.endsWith('.xml')) return
                def s = f.getText('UTF-8')
                def t = s
                if (f.parentFile.name.startsWith('values')) {
                    t = t.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                         .replaceAll(/<id\s+name="([^"]+)"\s*>\s*<\/id>/, '<item type="id" name="$1"/>')
                         .replaceAll(/(<attr\s+name="android:[^"]+")\s+format="[^"]*"/, '$1')
                         .replaceAll(/<attr\s+format="[^"]*"\s+(name="android:[^"]+")/, '<attr $1')
                         .replaceAll(/<dimen\s+name="([^"]+)">([^<]*%)<\/dimen>/, '<item type="dimen" format="fraction" name="$1">$2</item>')
                } else {
                    t = t.replace('"@id/', '"@+id/')
                }
                if (t != s) f.setText(t, 'UTF-8')
            }
            fixed.text = ''
        }
        resDirs << res
    }
}

def extra = rPackages.findAll { usedR.contains(it) }.sort()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest.path, '-I', '/usr/share/android-framework-res/framework-res.apk',
           '-J', gen.path, '-F', apk.path, '-S', new File(base, 'src/main/res').path]
resDirs.each { cmd += ['-S', it.path] }
def assets = new File(base, 'src/main/assets')
if (assets.directory) cmd += ['-A', assets.path]
if (extra) cmd += ['--extra-packages', extra.join(':')]
def p = cmd.execute()
def err = new StringBuffer()
p.consumeProcessOutput(new StringBuffer(), err)
if (p.waitFor() != 0) throw new RuntimeException("aapt failed:\n" + err)
project.addCompileSourceRoot(gen.path)
project.addCompileSourceRoot(new File(base, 'stubs/android').path)
project.addTestCompileSourceRoot(new File(base, 'stubs/server').path)

def cfg = new File(testClasses, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
def props = new Properties()
props.android_merged_manifest = manifest.absolutePath
props.android_resource_apk = apk.absolutePath
props.android_custom_package = 'org.welterex.m'
cfg.withWriter { props.store(it, null) }
