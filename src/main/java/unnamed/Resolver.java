/*
 * Looks up a Config either by x/y coordinates or by a single index.
 */
package unnamed;

/**
 * 解析器接口，根据坐标或索引获取配置。
 */
public interface Resolver {
    Config getAt(int x, int y);

    Config getByIndex(int index);
}
