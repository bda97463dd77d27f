// Stand-in for android.test.InstrumentationTestCase (Android's test runner library, not in
// android-all): a plain JUnit 3 TestCase whose test* methods run under Robolectric, the app's
// host here, the way the instrumentation runs them on a device.
package android.test;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

@RunWith(InstrumentationTestCase.Runner.class)
public class InstrumentationTestCase extends TestCase {

  /**
   * Unlike JUnit 3, this runner does not call setUp and tearDown around each test.
   */
  public static class Runner extends RobolectricTestRunner {
    public Runner(Class<?> testClass) throws InitializationError {
      super(testClass);
    }

    @Override protected List<FrameworkMethod> computeTestMethods() {
      return testMethods(getTestClass().getJavaClass());
    }

    @Override protected HelperTestRunner getHelperTestRunner(Class<?> bootstrappedTestClass)
        throws InitializationError {
      return new HelperTestRunner(bootstrappedTestClass) {
        @Override protected List<FrameworkMethod> computeTestMethods() {
          return testMethods(getTestClass().getJavaClass());
        }
      };
    }
  }

  static List<FrameworkMethod> testMethods(Class<?> c) {
    List<FrameworkMethod> methods = new ArrayList<>();
    for (Method m : c.getMethods()) {
      if (m.getName().startsWith("test") && m.getParameterTypes().length == 0
          && !Modifier.isStatic(m.getModifiers())) {
        methods.add(new FrameworkMethod(m));
      }
    }
    return methods;
  }
}
